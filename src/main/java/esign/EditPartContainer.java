package esign;

public interface EditPartContainer extends Catalog {

}
