/*
 * Holds one ranking entry, filled by Gson from a JSON object. Gson matches keys to field names, so
 * the keys must be "name", "punkty", "odpowiedzi" and "id3".
 */
package pl.alrotra.car;

public class Wynik {

    String name = null;
    String punkty = null;
    String odpowiedzi = null;
    String id3 = null;
    

    public String getname() {
            return name;
    }

    public void name(String name) {
            this.name = name;
    }

	public String punkty() {
		return punkty;
	}

	public void punkty(String punkty) {
		this.punkty = punkty;
	}

	public String odpowiedzi() {
		return odpowiedzi;
	}

	public void odpowiedzi(String odpowiedzi) {
		this.odpowiedzi = odpowiedzi;
	}

	public String getId() {
		return id3;
	}

	public void id(String id) {
		this.id3 = id;
	}

	
}
