package esign;

/**
 * The store of the product data that an update repository brings.
 */
public final class ProductDataStore
{
}
