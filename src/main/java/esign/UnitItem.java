package esign;

/**
 * An item of a unit document (feature, texture, geometry file, ...) listed by UnitData.
 */
public interface UnitItem {
}
