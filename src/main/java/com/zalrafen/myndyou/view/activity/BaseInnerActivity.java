/*
 * Base for settings-style screens that share one toolbar layout with a back arrow and a title, and
 * into whose container a subclass's own layout is inflated. onCreate sets the shared layout, then
 * sets up the toolbar from getTitleRes, then inflates getView into the container, in that order. A
 * subclass must not call setContentView itself. Subscriptions added to mSubscriptions are cleared
 * on each pause. createSnackBar shows a long error message with a Dismiss action.
 */
package com.zalrafen.myndyou.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.zalrafen.myndyou.R;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseInnerActivity extends BaseActivity{

  /**
   * Becomes true after the first setContentView call, the one made from onCreate, so any later
   * call is rejected.
   */
  private boolean mSetContentViewCalled;
  /**
   * CompositeSubscription.clear unsubscribes its members but leaves the container usable, so
   * subclasses can keep adding to it after a resume.
   */
  protected CompositeSubscription mSubscriptions = new CompositeSubscription();
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setToolbar and setView, because both look up views that exist only in this
    // shared layout.
    setContentView(R.layout.inner_activity);
    setToolbar();
    setView();
  }

  /**
   * Inflates the view returned from the child class.
   */
  private void setView() {
    ViewGroup container = (ViewGroup) findViewById(R.id.container);
    int view = getView();
    // Inflates with attachToRoot true, so the subclass layout is added as a child of the container
    // rather than replacing it.
    LayoutInflater.from(this).inflate(view, container, true);
    if (view <= 0) {
      throw new IllegalArgumentException(
          "getView in " + getClass().getSimpleName() + " cannot be null!");
    }
  }

  /**
   * Sets title for the toolbar
   */
  private void setToolbar() {
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView title = (TextView) findViewById(R.id.title);

    // The built-in title is hidden further down, so the text shown comes only from the custom
    // title TextView.
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.general_white_back_ic);
      actionBar.setDisplayShowTitleEnabled(false);
    }

    title.setText(getTitleRes());
  }

  @Override protected void onPause() {
    // Clearing before super.onPause drops every pending subscription while the screen is not
    // visible.
    mSubscriptions.clear();
    super.onPause();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The home id is what the up arrow enabled in setToolbar sends. The event still reaches super
    // afterwards.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Title resource for the toolbar
   */
  protected abstract int getTitleRes();

  /**
   * Main content view
   */
  protected abstract int getView();

  @Override public void setContentView(@LayoutRes int layoutResID) {
    // The first call comes from this class's own onCreate. Any second call, for example from a
    // subclass's onCreate after super, throws.
    if (mSetContentViewCalled) {
      throw new UnsupportedOperationException("subclass of " + getClass().getSimpleName()
          + " shouldn't call setContentView directly."
          + "Layout should be returned in getView method");
    }
    super.setContentView(layoutResID);
    mSetContentViewCalled = true;
  }

  public void createSnackBar(String errorMessage) {
    // Anchored to the window's content root, so it works whatever layout getView supplied.
    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG);
    snackbar.setAction("Dismiss", new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The listener refers to the local snackbar, so each tap dismisses only the snackbar it
        // belongs to.
        snackbar.dismiss();
      }
    });
    snackbar.setActionTextColor(Color.WHITE);

    snackbar.show();
  }
}
