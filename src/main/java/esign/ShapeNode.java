package esign;

public interface ShapeNode extends ExtendedListener {
	void setHeaderInfo(BoundaryHolder header);
	void setFooterInfo(FooterInfo footer);
	BoundaryHolder getHeaderInfo();
	FooterInfo getFooterInfo();
}
