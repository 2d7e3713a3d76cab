package esign;

/**
 * The installation of a floor region: its main patterns and frieze patterns (see {@link SegmentStack}).
 */
public class ItemGroup extends SegmentStack {
}
