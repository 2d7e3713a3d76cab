package esign;

/** Marker handed to OfferTransformer.addPriceLines: when given, the quantities of the price lines are checked. */
public final class MarkerFour {
}
