/*
 * Plain holder for two user preference strings, the preferred market and the developGraph setting,
 * with a getter and a setter for each and no checks.
 */
package cz.nordevio.fio.entity;

public class UserSettings {
    private String preffered_market, developGraph;

    public String getPreffered_market() {
        return preffered_market;
    }


    public void setPreffered_market(String preffered_market) {
        this.preffered_market = preffered_market;
    }


    public String getDevelopGraph() {
        return developGraph;
    }


    public void setDevelopGraph(String developGraph) {
        this.developGraph = developGraph;
    }
}
