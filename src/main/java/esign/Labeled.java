package esign;

/** Marks what carries a label. */
public interface Labeled {
}
