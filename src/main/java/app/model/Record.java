/*
 * Holds a record's code, title, subtitle, url and image path; only title has a getter.
 */
package app.model;

public class Record{

	public String code;
	public String title;
	public String subtitle;
	public String url;
	public String imagePath;

	public String getTitle() {
		return title;
	}

}
