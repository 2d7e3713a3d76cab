package esign;

public interface BoundaryHolder extends TypedNamed {

    ColoredItem getLeftBoundary();


    ImageLink getRightBoundary();


    void setLeftBoundary(ColoredItem paramColoredItem);


    void setRightBoundary(ImageLink paramImageLink);

    void setCenterBoundary(ImageLink centerLink);

}
