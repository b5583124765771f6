// Replacement for the Doki library (dev.doubledot.doki, no registry serves it): one manufacturer's entry of
// the "don't kill my app" reports, as the JSON names its fields.
package dev.doubledot.doki.api.models;

public class DokiManufacturer {
    public String name;
    public String manufacturer;
    public String url;
    public int award;
    public String explanation;
    public String user_solution;
    public String developer_solution;
}
