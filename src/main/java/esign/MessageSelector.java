package esign;

/**
 * Selects the most important status from a list of statuses.
 */
public final class MessageSelector {

	public static Status pickMostSevere(Status [] statuses) {
		
		Status result = null;
		for (int i = 0; i < statuses.length; i++) {
			Status status = statuses[i];
			// A status with severity flag 4 is returned at once
			if (status.hasSeverity(4))
				return status;
			if ((result == null) || (status.getSeverity() > result.getSeverity())) {
				result = status;
			}
		}
		return result;
	}
}
