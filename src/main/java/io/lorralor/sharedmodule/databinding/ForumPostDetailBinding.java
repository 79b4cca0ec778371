/*
 * Inflates the forum_post_detail layout and binds its thirteen required child views, two
 * RecyclerViews, a ScrollView and a SwipeRefreshLayout among them, to public final fields. The
 * path is always inflate, then bind, then the private constructor, so a caller gets either a fully
 * populated object or an exception. bind checks the IDs one after another and reports only the
 * first that is absent, naming it by its resource name. The root returned by getRoot is the view
 * passed to bind, cast to RelativeLayout.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

/**
 * Holds thirteen required child views of forum_post_detail plus a private RelativeLayout root;
 * every field is assigned once in the private constructor and never changes.
 */
public final class ForumPostDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MTKRoundImageButton addComment;

  @NonNull
  public final RecyclerView commentsPanel;

  @NonNull
  public final TextView forunPostCreatedTime;

  @NonNull
  public final RecyclerView imagesPanel;

  @NonNull
  public final TextView likeCount;

  @NonNull
  public final TextView postDetailDesc;

  @NonNull
  public final TextView postDetailTitle;

  @NonNull
  public final ImageView postLike;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  @NonNull
  public final TextView writerName;

  @NonNull
  public final RoundedImageView writerProfile;

  private ForumPostDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull MTKRoundImageButton addComment, @NonNull RecyclerView commentsPanel,
      @NonNull TextView forunPostCreatedTime, @NonNull RecyclerView imagesPanel,
      @NonNull TextView likeCount, @NonNull TextView postDetailDesc, @NonNull TextView postDetailTitle,
      @NonNull ImageView postLike, @NonNull ScrollView scrollView,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull MTKNavigationBarLayout toolbarLayout,
      @NonNull TextView writerName, @NonNull RoundedImageView writerProfile) {
    this.rootView = rootView;
    this.addComment = addComment;
    this.commentsPanel = commentsPanel;
    this.forunPostCreatedTime = forunPostCreatedTime;
    this.imagesPanel = imagesPanel;
    this.likeCount = likeCount;
    this.postDetailDesc = postDetailDesc;
    this.postDetailTitle = postDetailTitle;
    this.postLike = postLike;
    this.scrollView = scrollView;
    this.swipeLayout = swipeLayout;
    this.toolbarLayout = toolbarLayout;
    this.writerName = writerName;
    this.writerProfile = writerProfile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumPostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root stands alone until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the inflater returns the layout's own root rather than the
    // parent, which is the view bind must search.
    View root = inflater.inflate(R.layout.forum_post_detail, parent, false);
    // Only when attaching is asked for is the root added to the parent; a true flag with a null
    // parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumPostDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each null result jumps past the return with id set to the failed lookup, so checks run from
    // add_comment through writer_profile and stop at the first gap; e.g. with like_count missing,
    // post_detail_desc and the five lookups after it are skipped.
    missingId: {
      id = R.id.add_comment;
      MTKRoundImageButton addComment = ViewBindings.findChildViewById(rootView, id);
      if (addComment == null) {
        break missingId;
      }

      id = R.id.comments_panel;
      RecyclerView commentsPanel = ViewBindings.findChildViewById(rootView, id);
      if (commentsPanel == null) {
        break missingId;
      }

      id = R.id.forun_post_created_time;
      TextView forunPostCreatedTime = ViewBindings.findChildViewById(rootView, id);
      if (forunPostCreatedTime == null) {
        break missingId;
      }

      id = R.id.images_panel;
      RecyclerView imagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (imagesPanel == null) {
        break missingId;
      }

      id = R.id.like_count;
      TextView likeCount = ViewBindings.findChildViewById(rootView, id);
      if (likeCount == null) {
        break missingId;
      }

      id = R.id.post_detail_desc;
      TextView postDetailDesc = ViewBindings.findChildViewById(rootView, id);
      if (postDetailDesc == null) {
        break missingId;
      }

      id = R.id.post_detail_title;
      TextView postDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (postDetailTitle == null) {
        break missingId;
      }

      id = R.id.post_like;
      ImageView postLike = ViewBindings.findChildViewById(rootView, id);
      if (postLike == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.writer_name;
      TextView writerName = ViewBindings.findChildViewById(rootView, id);
      if (writerName == null) {
        break missingId;
      }

      id = R.id.writer_profile;
      RoundedImageView writerProfile = ViewBindings.findChildViewById(rootView, id);
      if (writerProfile == null) {
        break missingId;
      }

      // Every local here is non-null, since each lookup above either succeeded or left the block;
      // a root that is not a RelativeLayout fails the cast with ClassCastException.
      return new ForumPostDetailBinding((RelativeLayout) rootView, addComment, commentsPanel,
          forunPostCreatedTime, imagesPanel, likeCount, postDetailDesc, postDetailTitle, postLike,
          scrollView, swipeLayout, toolbarLayout, writerName, writerProfile);
    }
    // id still holds the failed lookup, so the message carries its package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
