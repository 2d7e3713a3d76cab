package esign;

/** Creates the data access objects of the quote database. */
public abstract class DaoFactory implements QuoteService {
	public abstract CustomerDao getQuoteStore();

	public abstract BuildingProjectDao getProjectStore();

	public abstract QuoteDao getDataAccess();

	public abstract SalesRepresentativeDao getCustomerStore();

	public final QuoteDao getQuoteRepository() {
		return getDataAccess();
	}
}
