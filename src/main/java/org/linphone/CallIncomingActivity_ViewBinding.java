/*
 * Binds the incoming-call screen's views into the activity's fields and later clears them. The
 * one-argument constructor searches the activity window's decor view; the two-argument one fills
 * each field by looking up a required view by id and checking its type. unbind releases the target
 * and nulls every bound field, so a second call throws.
 */
package org.linphone;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CallIncomingActivity_ViewBinding implements Unbinder {
  private CallIncomingActivity target;

  /**
   * The decor view is the search root, so the activity's content view must already be set before
   * this runs.
   */
  public CallIncomingActivity_ViewBinding(CallIncomingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallIncomingActivity_ViewBinding(CallIncomingActivity target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is absent or the view is not the
    // expected class.
    target.name = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'name'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'number'", TextView.class);
    target.contactPicture = Utils.findRequiredViewAsType(source, R.id.contact_picture, "field 'contactPicture'", ImageView.class);
    target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", ImageView.class);
    target.decline = Utils.findRequiredViewAsType(source, R.id.decline, "field 'decline'", ImageView.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.incoming_video_surface_frame, "field 'videoLayout'", FrameLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.incoming_texture_view, "field 'videoView'", TextureView.class);
    target.avatarLayout = Utils.findRequiredViewAsType(source, R.id.avatar_layout, "field 'avatarLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CallIncomingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind hit the exception above.
    this.target = null;

    target.name = null;
    target.number = null;
    target.contactPicture = null;
    target.accept = null;
    target.decline = null;
    target.videoLayout = null;
    target.videoView = null;
    target.avatarLayout = null;
  }
}
