/*
 * Callback contract for a list with swipeable rows. It reports rows opening and closing, with
 * start and end events and direction, row moves, clicks on a row's front or back view, the start,
 * change and end of choice mode, dismissed positions, reaching the first or last item, list
 * changes and operation picks.
 */
package com.view.swipelistview;

public abstract interface SwipeListViewListener
{
  public abstract int onChangeSwipeMode(int position);

  public abstract void onChoiceChanged(int position, boolean selected);

  public abstract void onChoiceEnded();

  public abstract void onChoiceStarted();

  public abstract void onClickBackView(int position);

  public abstract void onClickFrontView(int position);

  public abstract void onClosed(int position, boolean right);

  public abstract void onDismiss(int[] positions);

  public abstract void onFirstListItem();

  public abstract void onLastListItem();

  public abstract void onListChanged();

  public abstract void onMove(int position, float x);

  public abstract void onOpened(int position, boolean right);

  public abstract void onSelectOperate(int position, int operation);

  public abstract void onStartClose(int position, boolean right);

  public abstract void onStartOpen(int position, int action, boolean right);
}
