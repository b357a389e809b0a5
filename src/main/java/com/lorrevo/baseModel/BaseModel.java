/*
 * Base for data models that fill their own fields from JSON by reflection. Both setDatas overloads
 * end in initData. For each key, initData calls a public setter named after that key that takes
 * one String. The jsonContent and key fields are plain holders, and the parsing never touches
 * them.
 */
package com.lorrevo.baseModel;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public abstract class BaseModel {

    private String jsonContent;
    private String key;

    public void setDatas(String jsonContent) {

        try {
            // If the text fails to parse, the error is logged and no field is set.
            initData(JSONObjectInstrumentation.init(jsonContent));
        } catch (JSONException e) {
            LogUtil.e(this.getClass().getName(), e.getMessage());
        }
    }

    public void setDatas(JSONObject jsonObj) {
        initData(jsonObj);
    }

    // 通过反射调用与json键同名的setter(String参数)赋值
    private void initData(JSONObject jsonObj) {
        Class<?> model = this.getClass();
        Iterator<String> keyIterator = jsonObj.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Blank keys are logged and skipped, since an empty key would also make substring(0,
            // 1) throw.
            if (key == null || key.trim().equals("")) {
                LogUtil.d(model.getName(), "不合法对象:" + key);
                continue;
            }
            String setMethodName = null;
            try {
                // Example: the key "userName" gives "setUserName".
                setMethodName = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
                // getMethod finds only public setters, including inherited ones.
                Method setMethod = model.getMethod(setMethodName, String.class);
                // A JSON null becomes "" and any other value becomes its text, so 12 arrives as
                // "12".
                setMethod.invoke(this, jsonObj.isNull(key) ? "" : String.valueOf(jsonObj.get(key)));
            } catch (Exception e) {
                String TAG = this.getClass().getName();
                // A key with no matching setter is skipped silently.
                if (!(e instanceof NoSuchMethodException)) {
                    LogUtil.d(TAG, e.getMessage());
                }

            }
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public String getJsonContent() {
        return jsonContent;
    }
}
