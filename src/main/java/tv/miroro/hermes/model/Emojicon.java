/*
 * Serializable emoji record carried in fragment Bundles: image resource ids, tag, description, a
 * kind string that selects the large grid, and labelled ranges.
 */
package tv.miroro.hermes.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Emojicon implements Serializable {

    public static class ResultItem implements Serializable {
        public int begin;
        public int end;
        public String label = "";
    }

    public int gifRes;
    public int iconRes;
    public int index;
    public ArrayList<ResultItem> resultItems;
    public String tag = "";
    public String desc = "";
    public String kind = "";
}
