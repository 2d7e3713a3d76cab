package esign;

/** Gives access to the stored quotes. */
public interface QuoteService {
	QuoteDao getQuoteRepository();
}
