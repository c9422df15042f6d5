package b.a.a.a.f;

/**
 * Stand-in for the AMap search SDK's geocode query (see i): a place name, within a city or "".
 */
public class g {
    final String name;
    final String city;

    public g(String name, String city) {
        this.name = name;
        this.city = city;
    }
}
