/*
 * Produces a shape's path from its path animation, trims it with the simultaneous trim paths found
 * among its contents, and caches the result. Updates from the path animation and from each
 * registered trim path arrive at onValueChanged, which clears the cache flag and invalidates the
 * drawable. The next getPath then rebuilds the path.
 */
package app.anim.shape;

import android.graphics.Path;

import com.oplus.anim.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

import keyframes.KeyframeAnimation;
import keyframes.ShapeKeyframeAnimation;
import shapemodel.ShapePathModel;

/**
 * Provides the path of a shape, trimmed by the simultaneous trim paths among its contents.
 **/
public class ShapePathContent implements ComponentEnabler, KeyframeAnimation.UpdateListener {
  public final String name;
  public final com.oplus.anim.o_2 drawable;
  public final boolean hidden;
  public final Path path = new Path();

  public final ShapeKeyframeAnimation pathAnimation;
  public final PathTrimmer trimmer = new PathTrimmer();
  /**
   * True means path already holds the current result, and getPath returns it unchanged; false
   * makes getPath rebuild it.
   */
  public boolean dirty;

  public ShapePathContent(
      com.oplus.anim.o_2 drawable, com.oplus.anim.model.layer.a_2 layer, ShapePathModel shape) {
    name = shape.getName();
    hidden = shape.isHidden();

    this.drawable = drawable;

    pathAnimation = shape.getShapePath().a();
    layer.i(pathAnimation);
    pathAnimation.addUpdateListener(this);
  }

  private void invalidateContent() {
    dirty = false;
    drawable.invalidateSelf();
  }

  @Override
  public void onValueChanged() {
    invalidateContent();
  }

  @Override
  public void setContents(List content, List contentsAfter) {
    // Stays null when no modifier is found, and setShapeModifiers then receives null.
    List shapeModifiers = null;
    for (int i = 0; i < content.size(); i++) {
      ShapeContent content_model = (ShapeContent) content.get(i);
      if (content_model instanceof ShapeTrimPathContent
          && ((ShapeTrimPathContent) content_model).getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
        ShapeTrimPathContent trim = (ShapeTrimPathContent) content_model;
        trimmer.addTrimPath(trim);
        trim.addListener(this);
      } else if (content_model instanceof ShapeModifierContent) {
        if (shapeModifiers == null) {
          shapeModifiers = new ArrayList();
        }
        shapeModifiers.add((ShapeModifierContent) content_model);
      }
    }

    pathAnimation.setShapeModifiers(shapeModifiers);
  }

  @Override
  public Path getPath() {
    if (dirty) {
      return path;
    }
    path.reset();

    // A hidden shape yields an empty path, and that empty path is cached as the result.
    if (hidden) {
      dirty = true;
      return path;
    }

    Path animPath = (Path) pathAnimation.getValue();
    // With no animated path, the reset empty path is returned and dirty stays false, so the next
    // call tries again.
    if (animPath == null) {
      return path;
    }

    path.set(animPath);
    path.setFillType(Path.FillType.EVEN_ODD);
    trimmer.apply(path);

    dirty = true;

    return path;
  }
}
