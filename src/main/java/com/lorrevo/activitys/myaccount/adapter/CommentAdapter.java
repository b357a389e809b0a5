/*
 * Builds one row per product to be reviewed, showing its name, its price to two decimals and its
 * image, with a comment box, a star bar and a submit text. A text watcher copies the typed
 * comment, the star rating and the row position into the row's CommentModel, and bindView reads
 * them back when the row is rebuilt. Tapping submit checks the input, then hands a JSON review
 * body and a token header to CommentFragment.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.fragement.CommentFragment;
import com.lorrevo.activitys.myaccount.model.CommentModel;
import com.lorrevo.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends CommonListAdapter {

	private Context context;
	private SharedPreferences preference;
	private CommentFragment commentFragment;
	/**
	 * Shared by every row, so each listener overwrites these and they hold only the most recent
	 * row's input.
	 */
	private String commentText;
	private String ratingText;
	private int ratingValue;
	public CommentAdapter(Context context,CommentFragment commentFragment,SharedPreferences preference) {
		super();
		this.context = context;
		this.commentFragment=commentFragment;
		this.preference=preference;
	}

	@Override
	public View bindView(int position, View paramView, ViewGroup paramViewGroup) {
		final CommentModel commentModel = (CommentModel) list.get(position);
		final ViewHolder holder=new ViewHolder();
		// A new row is inflated on every call and paramView is not reused, so each call wires
		// listeners to its own fresh widgets.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_comment_item, null);
		holder.tv_name=(TextView) view.findViewById(R.id.tv_name);
		holder.img_image=(ImageView) view.findViewById(R.id.img_image);
		holder.tv_value=(TextView) view.findViewById(R.id.tv_value);
		holder.et_comment=(EditText) view.findViewById(R.id.et_comment);
		holder.tv_comment=(TextView) view.findViewById(R.id.tv_comment);
		holder.rb_comment=(RatingBar) view.findViewById(R.id.rb_comment);
		holder.et_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				commentText = holder.et_comment.getText().toString().trim();
				// The float rating is cast to int and loses any fraction, so 3.5 stars is saved as
				// 3. Moving the bar alone does not reach the model; only a text edit does.
				ratingValue=(int) holder.rb_comment.getRating();
				commentModel.setComm(commentText);
				commentModel.setRating(ratingValue);
				// The position is saved so that the restore step below applies this input only to
				// the row at the same index.
				commentModel.setPosition(position);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		view.setTag(holder);
		holder.tv_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float rating=holder.rb_comment.getRating();
				ratingText=String.valueOf(rating);
				String code = commentModel.getCode();
				String comment=holder.et_comment.getText().toString().trim();
				if (StringUtil.isEmpty(comment)) {
					ToastUtil.show(context, "请输入您的评论内容");
					return;
				}
				// A float rating of zero becomes "0.0", so this rejects an unrated review even
				// when there is a comment.
				if (ratingText != null && comment != null && !"0.0".equals(ratingText) && comment.length() > 0) {
					// The token saved under "mobiToken" goes into the X-Token header, and is an
					// empty string if none was saved.
					String token=preference.getString("mobiToken", "");
					String url = "https://shop.example/infinitycommercewebservices/v1/infinity/products/myReview?code=" + code;
					JSONObject obj = new JSONObject();
					JSONObject postParams = new JSONObject();
					try {
						obj.put("comment", comment);
						// The rating is sent as text, so 4 stars becomes "4.0" inside
						// {"reviewData":{"comment":...,"rating":"4.0"}}.
						obj.put("rating", ratingText);
						postParams.put("reviewData", obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Map<String, String> headMap = new HashMap<String, String>();
					headMap.put("X-Token", token);
					// The URL, the body, a true flag, the number 11 and the headers all go to the
					// fragment, which sends the request.
					commentFragment.addJsonObjectRequest(url,postParams,true,11, headMap);
					// The button is disabled after sending, and setSent(true) keeps it disabled when
					// the row is rebound.
					holder.tv_comment.setClickable(false);
					commentModel.setSent(true);
				} else {
					ToastUtil.show(context, "评价失败");
					holder.tv_comment.setClickable(true);
				}
			}
		});
		if(commentModel!=null){
			holder.tv_name.setText(commentModel.getName());
			// parseDouble throws if the value is null or not numeric.
			double formattedValue=Double.parseDouble(commentModel.getFormattedValue());
			// The pattern gives at least one integer digit and exactly two decimals, so "12.5"
			// shows as 12.50 and "0.5" as 0.50.
			DecimalFormat df = new DecimalFormat("######0.00");   
			holder.tv_value.setText(df.format(formattedValue)+"");
			String url=commentModel.getUrl();
			// "http:" is put in front of the stored url, so a value like "//host/path" becomes a
			// full http address.
			ImageLoader.getInstance().displayImage("http:" + url, holder.img_image);
			// Saved input is restored only if it was last typed at this same position. The rating
			// goes back first, as setText runs the watcher, which stores the bar's rating.
			if (commentModel.getPosition() == position) {
				holder.rb_comment.setRating(commentModel.getRating());
				holder.et_comment.setText(commentModel.getComm());
				boolean sent=commentModel.getSent();
				if (sent) {
					holder.tv_comment.setClickable(false);
				}
			}
		}
		return view;
	}
	
	/**
	 * Set as the row's tag and captured by both listeners, which read its widgets when they fire.
	 */
	class ViewHolder{
		TextView tv_name;
		ImageView img_image;
		TextView tv_value;
		EditText et_comment;
		TextView tv_comment;
		RatingBar rb_comment;
	}
}
