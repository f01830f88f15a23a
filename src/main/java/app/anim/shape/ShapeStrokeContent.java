/*
 * Draws a stroke whose color comes from an animated color keyframe and whose color filter can come
 * from a value callback, leaving the stroke drawing itself to the superclass's draw. Both
 * animations report changes back to this object as its update listener.
 */
package app.anim.shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.oplus.anim.model.content.ShapeStroke;

import keyframes.ColorKeyframeAnimation;
import keyframes.KeyframeAnimation;
import anim.transform.StaticKeyframe;
import valuecallback.ValueCallback;

public class ShapeStrokeContent extends BaseStrokeContent {
  public final com.oplus.anim.model.layer.a_2 layer;

  public final String name;
  public final boolean hidden;
  public final KeyframeAnimation colorAnimation;

  public KeyframeAnimation colorFilterAnimation;

  public ShapeStrokeContent(com.oplus.anim.o_2 drawable, com.oplus.anim.model.layer.a_2 layer,
      ShapeStroke stroke) {
    super(drawable, layer, stroke.b().toPaintCap(),
        stroke.e().toPaintJoin(), stroke.g(), stroke.i(),
        stroke.j(), stroke.f(), stroke.d());

    this.layer = layer;
    name = stroke.h();
    hidden = stroke.k();
    colorAnimation = stroke.c().a();
    colorAnimation.addUpdateListener(this);
    layer.i(colorAnimation);
  }

  @Override
  public void addValueCallback(Object property, ValueCallback callback) {
    super.addValueCallback(property, callback);
    // Property keys are compared by reference. One key routes the callback to the color animation,
    // and another replaces the color filter animation.
    if (property == com.oplus.anim.q_2.b) {
      colorAnimation.setValueCallback(callback);
    } else if (property == com.oplus.anim.q_2.K) {
      // The previous filter animation is passed to layer.G before it is replaced or dropped, so
      // the field holds at most one filter animation.
      if (colorFilterAnimation != null) {
        layer.G(colorFilterAnimation);
      }

      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation =
            new StaticKeyframe(callback);
        colorFilterAnimation.addUpdateListener(this);
        layer.i(colorFilterAnimation);
      }
    }
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // A hidden stroke draws nothing, and the superclass draw is skipped too.
    if (hidden) {
      return;
    }
    paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());
    // With no filter animation, the paint keeps whatever filter it already had.
    if (colorFilterAnimation != null) {
      paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
    }
    super.draw(canvas, parentMatrix, parentAlpha);
  }

  @Override
  public String getName() {
    return name;
  }
}
