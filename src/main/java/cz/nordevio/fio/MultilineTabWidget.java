package cz.nordevio.fio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import cz.nordevio.framework.activity.TabGroupActivity;

/**
 * Tab widget that places tab indicators in a FlowLayout so they can wrap onto several rows. All
 * tab indexing refers to the children of that layout.
 */
public class MultilineTabWidget extends TabWidget implements View.OnFocusChangeListener, TabHost.OnTabChangeListener, TabHost.TabContentFactory
{

  private TabHost                         tabHost;

  /**
   * Static, so the selected index is shared by every instance and survives recreating the widget.
   */
  public static int                       mSelectedTab                      = 0;
  private OnTabSelectionChanged           mSelectionChangedListener;

  boolean                                 flowLayoutIsSet                   = false;
  Context                                 context;
  FlowLayout                              fl;

  /**
   * Last constructed instance, returned by getInstatnce.
   */
  static MultilineTabWidget               mtw;

  public void setTabHost(TabHost th)
  {
    tabHost = th;
  }

  public MultilineTabWidget(Context context)
  {
    super(context);
    this.context = context;
    mtw = this;

    // The first addView call never adds its argument. It attaches fl to this widget instead.
    Button but = new Button(context);
    fl = new FlowLayout(context);
    fl.setBackgroundColor(0x0000FF00);
    this.addView(but);

  }

  public MultilineTabWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    mtw = this;
    fl = new FlowLayout(context, attrs);
    fl.setBackgroundColor(0x0000FF00);
    addView(fl);

  }

  /**
   * INTERNAL - Interface definition for a callback to be invoked when a tab is selected.
   */
  interface OnTabSelectionChanged
  {
    /**
     * Notifies the listener that the user has selected the tab at the specified <code>tabIndex</code>.
     * 
     * @param tabIndex
     *          The index of the tab that has been selected.
     * @param clicked
     *          Whether the selection changed due to a touch-mode click on the tab
     */
    void onTabSelectionChanged(int tabIndex, boolean clicked);

  }

  /**
   * Sets the listener that listens for tab selection events.
   */
  void setTabSelectionListener(OnTabSelectionChanged listener)
  {
    System.out.println("setTabSelectionListener");
    mSelectionChangedListener = listener;
  }

  /**
   * Hides the first numViews + 1 tabs, capped at the tab count. For example, numViews = 2 hides
   * tabs 0, 1 and 2.
   */
  public void setGoneVisibility(int numViews)
  {
    int i = numViews + 1;
    if (i > fl.getChildCount())
    {
      i = fl.getChildCount();
    }

    for (int i1 = 0; i1 < i; i1++)
    {
      fl.getChildAt(i1).setVisibility(GONE);
    }
  }

  public void setAllVisibile()
  {
    // Starts at index 1, so tab 0 keeps whatever visibility it had.
    for (int i = 1; i < fl.getChildCount(); i++)
    {
      fl.getChildAt(i).setVisibility(VISIBLE);
    }
  }

  /**
   * The first call attaches fl and ignores the child. Later children become tabs inside fl. The
   * click index is the count before adding, which is the child's zero-based position.
   */
  @Override
  public void addView(View child)
  {
    if (child == null)
    {
      return;
    }
    if (flowLayoutIsSet)
    {
      child.setFocusable(true);
      child.setClickable(true);
      child.setOnClickListener(new TabClickListener(getTabCount()));
      fl.addView(child);
    }
    else
    {
      super.addView(fl);
      flowLayoutIsSet = true;
    }

  }

  @Override
  public void addView(View child, int index)
  {
    if (child == null)
    {
      return;
    }
    if (flowLayoutIsSet)
    {
      if (child.getLayoutParams() == null)
      {
        // The constructor arguments become the spacing fields of this class's LayoutParams. The
        // size is always 0 x 0.
        final LinearLayout
            .
            LayoutParams lp = new LayoutParams(0,
                                               LayoutParams.FILL_PARENT,
                                               1.0f);
        lp.setMargins(0, 0, 0, 0);
        child.setLayoutParams(lp);
      }
      child.setFocusable(true);
      child.setFocusable(true);
      child.setOnClickListener(new TabClickListener(getTabCount()));
      child.setOnFocusChangeListener(this);
      fl.addView(child);
    }
    else
    {
      super.addView(fl, index);
      flowLayoutIsSet = true;
    }

  }

  /**
   * @return The number of tabs in the tab widget.
   */
  @Override
  public int getTabCount()
  {
    int children = fl.getChildCount();
    return children;
  }

  /**
   * Returns the tab indicator view at the given index.
   * 
   * @param index
   *          the zero-based index of the tab view to return
   * @return the tab view
   */
  @Override
  public View getChildTabViewAt(int index)
  {
    return fl.getChildAt(index);
  }

  @Override
  public boolean isStripEnabled()
  {
    return false;
  }

  /**
   * Sets the current tab.
   */
  @Override
  public void setCurrentTab(int index)
  {
    // Out-of-range indexes are ignored. mSelectedTab is static and may name a tab that no longer
    // exists.
    if (index < 0 || index >= getTabCount())
    {
      return;
    }

    final View oldTabView = getChildTabViewAt(mSelectedTab);
    if (oldTabView != null)
    {
      oldTabView.setSelected(false);
    }
    mSelectedTab = index;
    getChildTabViewAt(mSelectedTab).setSelected(true);
  }

  @Override
  public void focusCurrentTab(int index)
  {
    final int oldTab = mSelectedTab;
    // set the tab
    setCurrentTab(index);

    // change focus
    getChildTabViewAt(index).requestFocus();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    final int count = getTabCount();
    for (int i = 0; i < count; i++)
    {
      final View child = getChildTabViewAt(i);
      child.setEnabled(enabled);
    }
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    // Focus landing on the widget itself is passed on to the selected tab.
    if (v == this && hasFocus && getTabCount() > 0)
    {
      getChildTabViewAt(mSelectedTab).requestFocus();
      return;
    }
    if (hasFocus)
    {
      int numTabs = getTabCount();
      for (int i = 0; i < numTabs; ++i)
      {
        if (getChildTabViewAt(i) == v)
        {
          setCurrentTab(i);
          // Expects setTabSelectionListener to have been called before any tab gains focus.
          mSelectionChangedListener.onTabSelectionChanged(i, false);
          break;
        }
      }
    }
  }

  private void initTabWidget()
  {
    setOrientation(LinearLayout.HORIZONTAL);
    System.out.println("init");
    fl.setFocusable(true);
    fl.setOnFocusChangeListener(this);
  }

  public static MultilineTabWidget getInstatnce()
  {
    return mtw;

  }

  /**
   * Carries spacing values for the flow layout. The weight argument is ignored.
   */
  public static class LayoutParams extends LinearLayout.LayoutParams
  {
    public final int horizontal_spacing;
    public final int vertical_spacing;

    /**
     * LayoutParams with zero width and height.
     * 
     * @param horizontal_spacing
     *          horizontal spacing
     * @param vertical_spacing
     *          vertical spacing
     * @param weight
     *          unused
     */
    public LayoutParams(final int horizontal_spacing,
                        final int vertical_spacing,
                        final float weight)
    {
      super(0, 0);
      this.horizontal_spacing = horizontal_spacing;
      this.vertical_spacing = vertical_spacing;
    }
  }

  private class TabClickListener implements OnClickListener
  {

    private final int mTabIndex;

    private TabClickListener(int tabIndex)
    {
      mTabIndex = tabIndex;
    }

    @Override
    public void onClick(View v)
    {
      Log.i("MultilineTabWidget",
            "TabClickListener - selected: " + mTabIndex);
      setSelected(mTabIndex);
    }
  }

  /**
   * Keeps this widget, MenuActivity.selected and the TabHost on the same index.
   */
  public void setSelected(int selected)
  {

    Log.i("MultilineTabWidget - setSelected()",
          "new: " + selected);
    Log.i("MultilineTabWidget - setSelected()",
          "old: " + mSelectedTab);

    // Selecting the current tab again restarts its activity stack
    if (mSelectedTab == selected)
    {
      TabGroupActivity.aGroup.restartActivityStack();
    }

    setCurrentTab(selected);
    focusCurrentTab(selected);
    MenuActivity.selected = selected;
    tabHost.setCurrentTab(selected);
  }

  public int getSelected()
  {
    return tabHost.getCurrentTab();
  }

  /**
   * {@inheritDoc}
   */
  public void onTabChanged(String tabId)
  {
    System.out.println("onTabChanged");
  }

  /**
   * Provides no content view for a tab.
   * 
   * @param tag
   *          of selected tab
   * @return always null
   */
  public View createTabContent(final String tag)
  {
    System.out.println("createTabContent");
    return null;
  }

}
