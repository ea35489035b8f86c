/*
 * Gson target for the whole reply: a JSON object whose "Wyniki" key holds the array of entries.
 */
package pl.alrotra.car;

import java.util.List;

public class Wyniki {

    List<Wynik> Wyniki = null;

    public List<Wynik> wynik() {
            return Wyniki;
    }

    public void wyniki(List<Wynik> wyniki) {
            this.Wyniki = wyniki;
    }
    
}
