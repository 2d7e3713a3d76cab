package esign;

/**
 * Names of the entries of an update repository file (.rps).
 */
public interface RepositoryFiles
{
	/** The properties of the update: RequestKey, Version, Rln, defaultUnitArray. */
	String UPDATE_PROPERTIES = "update.properties";

	/** The repository data (a zip holding repository.cfg), checked out into the working folder. */
	String DATA_FILE = "repository.dat";
}
