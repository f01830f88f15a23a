package app.anim.shape;

import shapemodel.ShapeData;

/**
 * Implemented by content that modifies the shape data of a path.
 */
public interface ShapeModifierContent extends ShapeContent {
  /**
   * Takes shape data and returns the data after this modification.
   */
  ShapeData modify(ShapeData shapeData);
}
