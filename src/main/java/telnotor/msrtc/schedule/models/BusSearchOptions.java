/*
 * Builds the form fields for the bus-search POST, combining the caller's stops, date parts and
 * service type with fixed values. The map is filled once in the constructor, and
 * getBusSearchOptions hands out that same map.
 */
package telnotor.msrtc.schedule.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BusSearchOptions {

    private Map<String,String> busSearchOptions;

    public BusSearchOptions(String fromStop, String toStop, String day, String month, String year, String busType){
        // Fills currentdate with today's device date as two-digit day, month and year separated by
        // slashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        busSearchOptions= new HashMap<>();
        busSearchOptions.put("bktype","general");
        busSearchOptions.put("error_msg","");
        busSearchOptions.put("fromstop",fromStop);
        busSearchOptions.put("tostop", toStop);
        // Joins the parts with hyphens exactly as passed, with no padding. A day of "5" and a
        // month of "03" give a value starting "5-03-".
        busSearchOptions.put("jrdt", day + "-" + month + "-" + year);
        busSearchOptions.put("cboservicetype", busType);
        busSearchOptions.put("deptTm", "00:00");
        busSearchOptions.put("currentdate", dateFormat.format(new Date()));
        busSearchOptions.put("search", "Search" );
    }

    public Map<String,String> getBusSearchOptions(){
        return this.busSearchOptions;
    }

}
