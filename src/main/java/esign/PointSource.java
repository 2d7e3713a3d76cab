package esign;

/**
 * Defines access to a switch node: its choices and the one shown.
 */
public interface PointSource extends ExtendedListener
{
	/**
	 * Returns the choices.
	 *
	 * @return the choice nodes
	 */
	public TypedNamed[] getChoices();

	/**
	 * Returns the index of the choice shown.
	 *
	 * @return the choice index, -1 for none
	 */
	public int getWhichChoice();

	/**
	 * Sets the choices.
	 */
	public void setChoices(TypedNamed[] values);

	/**
	 * Sets the index of the choice shown
	 */
	public void setWhichChoice(int choice);
}
