package cz.nordevio.fio.api;

/**
 * One error entry of a validate or execute reply; only its description is kept.
 */
public class Errors {

	/**
	 * Set from the "description" of one entry of the reply's errors array.
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
