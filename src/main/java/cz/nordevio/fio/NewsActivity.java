/*
 * Shows the news list from the shared NewsCache and runs every load through one static state
 * field. READY allows a new request, LOADING blocks further ones while a task runs, and DETAIL
 * marks a detail screen being opened or shown. Each task fetches into NewsCache and then either
 * refreshes the adapter or offers a yes/no dialog whose Yes builds a fresh task of the same kind.
 * Opening a detail saves the list scroll position in the static listState, and onResume restores
 * it on return before refreshing the list again.
 */
package cz.nordevio.fio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.nordevio.fio.entity.NewsAdapter;
import cz.nordevio.fio.entity.NewsCache;
import cz.nordevio.fio.entity.NewsCacheException;
import cz.nordevio.fio.entity.NewsEntity;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseActivity;
import cz.nordevio.framework.component.TitleBarButton;
import cz.nordevio.framework.exception.ApplicationException;
import cz.nordevio.framework.task.Task;
import cz.tordara.android.smartbroker.R;

import org.json.JSONException;

public class NewsActivity extends BaseActivity {

  public static final int READY_STATE = 0;

  private static final int LOADING_STATE = 1;

  private static final int DETAIL_STATE = 2;

  /**
   * Static, so the value outlives any one instance of this activity and is read and written by the
   * tasks below. Refresh, marker taps and flings start work only when it is READY.
   */
  public static int state = READY_STATE;

  private static final String LIST_STATE = "LIST_STATE";

  private NewsAdapter adapter;

  private ListView newsList = null;

  private View filterView;

  private View nextNewsMarkerProgress;

  /**
   * Static, so the scroll position saved before a detail opens is still here when onResume
   * restores it. It is also written to and read from the saved instance Bundle.
   */
  private static Parcelable listState = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.nws_main_layout);

    setTitle(R.string.nws_title);
    setTitleBarIcon(R.drawable.title_bar_icon_zpravy);

    // On recreation the saved scroll position replaces the static one; a null bundle keeps
    // whatever the static field already holds.
    if (savedInstanceState != null) {
      listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    newsList = (ListView) findViewById(R.id.nws_list_lv);
    adapter = new NewsAdapter(this);

    // The adapter supplies the next-news marker row. Its progress view is looked up once here and
    // then toggled by showOlderNewsProgress, hideOlderNewsProgress and LoadOlderNewsTask.
    nextNewsMarkerProgress =
        adapter.getNextMarker().findViewById(R.id.nws_marker_progress);

    newsList.setAdapter(adapter);
    newsList.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);

    newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

        // An id of -1 is treated as the marker row and asks for older news. That load starts only
        // when no other load is running and NewsCache reports more to fetch; any other id opens
        // that item's detail.
        if (id != -1) {
          showNewsDetail(id);

        } else {

          if (state == READY_STATE && NewsCache.hasNext()) {
            state = LOADING_STATE;
            showOlderNewsProgress();
            new LoadOlderNewsTask(NewsActivity.this);
          }

        }

      }

    });

    // GestureDetector pro rolování news listu:
    final GestureDetector gestureDetector =
        new GestureDetector(new MyGestureDetector());
    // Every touch goes to the gesture detector and its result is returned. A fling that reaches
    // the bottom therefore consumes the event, while scrolls return false and reach the list as
    // usual.
    newsList.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
      }
    });

    initTitleRefreshButton(new View.OnClickListener() {

      public void onClick(View v) {

        // Ignored while another task runs or a detail is open.
        if (state == READY_STATE) {
          state = LOADING_STATE;
          new UpdateNewsTask(NewsActivity.this);
        }

      }
    });

    TitleBarButton searchChoiceButton =
        new TitleBarButton(R.drawable.title_bar_button_filter,
            new View.OnClickListener() {

              public void onClick(View v) {
                Intent intent =
                    new Intent(NewsActivity.this, NewsFilterActivity.class);
                startActivity(intent);
              }
            }
        );

    addButtonToTitleBar(searchChoiceButton, TITLE_BAR_SIDE_RIGHT);
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    // Stores the static scroll position, not the list's current one, so it holds whatever was
    // saved before the last detail opened.
    out.putParcelable(LIST_STATE, listState);
  }

  private void showNewsDetail(long newsId) {
    // Stops a second tap from starting another detail load. The state stays DETAIL until onResume
    // or a declined retry resets it.
    if (state != DETAIL_STATE) {
      state = DETAIL_STATE;
      new LoadNewsDetailTask(NewsActivity.this, newsId);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // DETAIL has no break. Returning from a detail restores the scroll position, sets READY and
    // falls through into the READY case, so the list is refreshed as on any other resume. In
    // LOADING nothing starts here and the running task is left to finish.
    switch (state) {

      // ========
      case DETAIL_STATE: {

        if (newsList != null && listState != null) {
          Log.v("Debug", "Restoring");
          newsList.onRestoreInstanceState(listState);
        }

        state = READY_STATE;
      }

      // ========
      case READY_STATE: {

        state = LOADING_STATE;

        // An empty cache needs a full load; otherwise only an update is fetched.
        if (NewsCache.isEmpty()) {
          // A new filter emptied the cache, so the list shows no items while they load.
          adapter.notifyDataSetChanged();
          new LoadNewsTask(NewsActivity.this);
        } else {
          new UpdateNewsTask(NewsActivity.this);
        }
      }

    }

  }

  public void showOlderNewsProgress() {
    nextNewsMarkerProgress.setVisibility(View.VISIBLE);
    // Selecting the last visible row keeps the marker and its now visible progress view on screen.
    newsList.setSelection(newsList.getLastVisiblePosition());
  }

  public void hideOlderNewsProgress() {
    nextNewsMarkerProgress.setVisibility(View.GONE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Menu and Back are reported as consumed; any other key goes to the base class, whose result
    // is returned.
    boolean consumed = true;

    switch (keyCode) {

    case KeyEvent.KEYCODE_MENU:
      Intent intent = new Intent(this, MenuActivity.class);
      // Opens MenuActivity through the base class dialog launcher with request code 0.
      startDialogActivityForResult(intent, 0);
      break;

    case KeyEvent.KEYCODE_BACK:
      // Back se zde spotřebuje bez další akce.
      break;

    default:
      consumed = super.onKeyDown(keyCode, event);
      break;

    }

    return consumed;
  }

  // ========

  private class UpdateNewsTask extends ApiTask<Boolean> {

    /**
     * Kept so the retry dialog can build a new UpdateNewsTask. The parent activity is passed to
     * ApiTask and is also the context given to the retry dialog.
     */
    private BaseActivity context;

    public UpdateNewsTask(BaseActivity a) {
      super(a, a.getParent());
      this.context = a;
    }

    /**
     * Fills an empty cache with a full load and otherwise asks only for an update. A
     * NewsCacheException becomes false, which leads to the retry dialog. An ApplicationException
     * first resets the state to READY and is then rethrown, so the list is not left locked in
     * LOADING.
     */
    @Override
    public Boolean doTask() throws ApplicationException, JSONException {

      try {

        if (NewsCache.isEmpty()) {
          NewsCache.loadNews();
        } else {
          NewsCache.loadNewsUpdate();
        }

      } catch (NewsCacheException e) {
        return false;
      } catch (ApplicationException ex) {
        state = READY_STATE;
        throw ex;
      }

      return true;
    }

    @Override
    public void doAfterOkResponse(Boolean success) {

      // On success the list is unlocked unless a detail is open, then redrawn from the cache. On
      // failure, Yes builds a new task while the state stays LOADING, and No unlocks the list.
      if (success) {

        if (state != DETAIL_STATE) {
          state = READY_STATE;
        }

        adapter.notifyDataSetChanged();

      } else {

        NewsActivity.this.showYesNoDialog(
            NewsActivity.this.getString(R.string.nws_dia_task_title),
            getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  new UpdateNewsTask(context);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                  if (state != DETAIL_STATE) {
                    state = READY_STATE;
                  }
                  break;
                }

              }
            }, NewsActivity.this.getParent());
      }

    }

    @Override
    public void doAfterErrorResponse(Boolean success) {
    }

    @Override
    public String getProgressDialogMessage() {
      return NewsActivity.this.getString(R.string.loading);
    }

  };

  // ========

  private class LoadNewsTask extends ApiTask<Boolean> {

    /**
     * Follows the same pattern as UpdateNewsTask but always does a full load; onResume uses it
     * when the cache is empty.
     */
    private BaseActivity context;

    public LoadNewsTask(BaseActivity a) {
      super(a, a.getParent());
      this.context = a;
    }

    @Override
    public Boolean doTask() throws JSONException, ApplicationException {

      try {
        NewsCache.loadNews();

      } catch (NewsCacheException e) {
        return false;
      } catch (ApplicationException ex) {
        state = READY_STATE;
        throw ex;
      }

      return true;
    }

    @Override
    public void doAfterOkResponse(Boolean success) {
      if (success) {

        if (state != DETAIL_STATE) {
          state = READY_STATE;
        }

        adapter.notifyDataSetChanged();

      } else {

        NewsActivity.this.showYesNoDialog(
            NewsActivity.this.getString(R.string.nws_dia_task_title),
            getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  new LoadNewsTask(context);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                  if (state != DETAIL_STATE) {
                    state = READY_STATE;
                  }
                  break;
                }

              }
            }, NewsActivity.this.getParent());
      }
    }

    @Override
    public void doAfterErrorResponse(Boolean success) {
    }

    @Override
    public String getProgressDialogMessage() {
      // A progress message is given only for a first load into an empty cache; otherwise the
      // result is null.
      return NewsCache.isEmpty() ?
          NewsActivity.this.getResources().getString(
              R.string.abt_sending_dialog_message) : null;
    }

  };

  // ========

  private class LoadNewsDetailTask extends Task<NewsEntity> {

    /**
     * Id of the requested item, kept so a retry asks for the same one.
     */
    private long id;

    /**
     * Unlike the ApiTask subclasses, this task sets activity and dialogContext itself and calls
     * dispatch in its constructor, so building it starts the work.
     */
    public LoadNewsDetailTask(BaseActivity context, long newsId) {
      this.id = newsId;
      this.activity = context;
      this.dialogContext = context.getParent();

      dispatch(context);
    }

    @Override
    public NewsEntity doTask() throws ApplicationException, JSONException {

      NewsEntity entity = null;

      // A NewsCacheException is swallowed and leaves the entity null, which doAfterTask treats as
      // failure.
      try {
        entity = NewsCache.loadNewsDetail(id);

      } catch (NewsCacheException e) {
      } catch (ApplicationException ex) {
        state = READY_STATE;
        throw ex;
      }

      return entity;
    }

    @Override
    public String getProgressDialogMessage() {
      return NewsActivity.this.getResources().getString(
          R.string.abt_sending_dialog_message);
    }

    @Override
    public void doAfterTask(NewsEntity entity) {

      // On success the list's scroll position is saved before the child activity starts, and the
      // state stays DETAIL so onResume restores that position on return. On failure, No resets to
      // READY without a check, because DETAIL was set by this very request.
      if (entity != null) {

        Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
        listState = newsList.onSaveInstanceState();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(NewsDetailActivity.INTENT_NEWS_ENTITY, entity);
        startChildActivity(intent);

      } else {

        NewsActivity.this.showYesNoDialog(
            NewsActivity.this.getString(R.string.nws_dia_task_title),
            getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  new LoadNewsDetailTask((BaseActivity) activity, id);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                  state = READY_STATE;
                  break;
                }

              }
            }, NewsActivity.this.getParent());

      }

    }
  }

  // ========

  /**
   * Dodatečné načítání starších news.
   */
  private class LoadOlderNewsTask extends Task<Boolean> {

    /**
     * Kept for the retry dialog, which builds a new LoadOlderNewsTask from it.
     */
    private BaseActivity context;

    public LoadOlderNewsTask(BaseActivity a) {
      this.context = a;
      this.activity = a;
      this.dialogContext = a.getParent();

      dispatch(a);
    }

    @Override
    public Boolean doTask() throws ApplicationException, JSONException {

      try {

        NewsCache.loadOlderNews();

      } catch (NewsCacheException e) {
        return false;
      } catch (ApplicationException ex) {
        state = READY_STATE;
        throw ex;
      }

      return true;
    }

    @Override
    public void doAfterTask(Boolean success) {

      // The marker progress view is hidden first, on success and failure alike; a retry from the
      // dialog does not show it again.
      nextNewsMarkerProgress.setVisibility(View.GONE);

      if (success) {

        if (state != DETAIL_STATE) {
          state = READY_STATE;
        }

        adapter.notifyDataSetChanged();

      } else {

        NewsActivity.this.showYesNoDialog(
            NewsActivity.this.getString(R.string.nws_dia_task_title),
            getString(R.string.nws_dia_task_text), new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  new LoadOlderNewsTask(context);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                  if (state != DETAIL_STATE) {
                    state = READY_STATE;
                  }
                  break;
                }

              }
            }, NewsActivity.this.getParent());
      }

    }
  };

  /**
   * Used only for its fling callback. A fling at the bottom of the list starts loading older news
   * under the same READY and hasNext conditions as tapping the marker.
   */
  public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {

      View lastV = newsList.getChildAt(newsList.getChildCount() - 1);
      boolean endReached = false;

      // Distance between the last child's bottom and the list's visible bottom; zero means the
      // last row ends exactly at the edge. Example: height 800, scrollY 0 and a last bottom of 800
      // give 0 and start a load, while a bottom of 850 gives 50 and does nothing.
      int diff = (lastV.getBottom()
          - (newsList.getHeight() + newsList.getScrollY()));

      if (diff == 0) {
        Log.v("Debug", "Reached bottom.");
        endReached = true;

        if (state == READY_STATE && NewsCache.hasNext()) {
          state = LOADING_STATE;
          showOlderNewsProgress();
          new LoadOlderNewsTask(NewsActivity.this);
        }

      }
      // True only at the bottom, which makes onTouch consume that event.
      return endReached;
    }

  }

}
