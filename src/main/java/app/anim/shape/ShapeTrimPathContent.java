/*
 * Holds one trim path's name and type along with its three animations for start, end and offset.
 * It forwards any change in those animations to the listeners added with addListener, such as a
 * shape path that must rebuild itself. The constructor registers this object as update listener on
 * all three animations.
 */
package app.anim.shape;

import com.oplus.anim.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

import keyframes.KeyframeAnimation;

public class ShapeTrimPathContent implements ShapeContent, KeyframeAnimation.UpdateListener {
  public final String name;
  public final com.oplus.anim.model.content.ShapeTrimPath.Type type;
  public final KeyframeAnimation startAnimation;
  public final KeyframeAnimation endAnimation;
  public final KeyframeAnimation offsetAnimation;
  /**
   * This is an ArrayList, so a listener added twice is notified twice, in the order it was
   * registered.
   */
  public final List listeners = new ArrayList<>();
  public final boolean simultaneous;

  public ShapeTrimPathContent(com.oplus.anim.model.layer.a_2 layer, com.oplus.anim.model.content.ShapeTrimPath trimPath) {
    name = trimPath.c();
    // Read separately from type: isSimultaneous reports this flag, while ShapePathContent checks
    // getType.
    simultaneous = trimPath.g();
    type = trimPath.f();
    startAnimation = trimPath.e().a();
    endAnimation = trimPath.b().a();
    offsetAnimation = trimPath.d().a();

    layer.i(startAnimation);
    layer.i(endAnimation);
    layer.i(offsetAnimation);

    startAnimation.addUpdateListener(this);
    endAnimation.addUpdateListener(this);
    offsetAnimation.addUpdateListener(this);
  }

  public void addListener(KeyframeAnimation.UpdateListener listener) {
    listeners.add(listener);
  }

  public boolean isSimultaneous() {
    return simultaneous;
  }

  @Override
  public void onValueChanged() {
    for (int i = 0; i < listeners.size(); i++) {
      ((KeyframeAnimation.UpdateListener) listeners.get(i)).onValueChanged();
    }
  }

  @Override
  public void setContents(List contentsBefore, List contentsAfter) {
  }

  public KeyframeAnimation getEnd() {
    return endAnimation;
  }

  public KeyframeAnimation getOffset() {
    return offsetAnimation;
  }

  public KeyframeAnimation getStart() {
    return startAnimation;
  }

  public com.oplus.anim.model.content.ShapeTrimPath.Type getType() {
    return type;
  }
}
