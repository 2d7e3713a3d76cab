/*
 * Group node interface exposing rotation, translation, scale, scale orientation and center; all of
 * them except scale orientation also have setters.
 */
package esign;

public interface TransformNode2 extends GroupNode2 {
    
    Vector4f getRotation();
    Vector3f2 getTranslation();
    Vector3f2 getScale();
    Vector4f getScaleOrientation();
    Vector3f2 getCenter();
    void setRotation(Vector4f quat);
    void setTranslation(Vector3f2 vector);
    void setScale(Vector3f2 vector);
    void setCenter(Vector3f2 vector);


}//interface TransformNode2.
