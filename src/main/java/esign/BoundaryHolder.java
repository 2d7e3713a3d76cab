/*
 * Declares get and set access to a ColoredItem material and an ImageLink texture, with two
 * separate texture setters.
 */
package esign;

public interface BoundaryHolder extends TypedNamed {

    ColoredItem getMaterial();


    ImageLink getTexture();


    void setMaterial(ColoredItem material);


    void setTexture(ImageLink texture);

    void setTextureDirectly(ImageLink texture);

}
