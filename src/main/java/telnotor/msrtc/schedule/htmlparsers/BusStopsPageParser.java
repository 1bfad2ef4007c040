/*
 * Reads the stops table of a bus route page and stores it on the BusDetails passed in, replacing
 * its stop list and five per-stop maps. Each data row gives the stop name, boarding and alighting
 * flags, arrival time, district and tahsil. Route order survives only in the name list, because
 * the maps are TreeMaps keyed by name and so iterate alphabetically.
 */
package telnotor.msrtc.schedule.htmlparsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import telnotor.msrtc.schedule.models.BusDetails;

/**
 * Encapsulates HTML Parsing Logic for Bus Stops/Route page.
 *
 */
public class BusStopsPageParser {

    private Document document;

    public BusStopsPageParser(String htmlString) {
        this.document = Jsoup.parse(htmlString);
    }

    public void fillBusStopInfo(BusDetails busDetails) {
        Elements  trElements= this.document.select("body > table > tbody > tr:nth-child(5) > td > table > tbody > tr");
        // Throws IndexOutOfBoundsException if the selector matches no row.
        trElements.remove(0); //to remove the table heading row.

        List<String> stopNames = new ArrayList<>();
        Map<String, Boolean> stopBoardingAllowedMap = new TreeMap<>();
        Map<String, Boolean> stopAlightingAllowedMap = new TreeMap<>();
        Map<String, String> stopArrivalTimeMap = new TreeMap<>();
        Map<String, String> stopDistrictMap = new TreeMap<>();
        Map<String, String> stopTahsilMap = new TreeMap<>();

        // A stop name that repeats adds a second list entry, but each map keeps only the values
        // from the later row.
        for(Element  trElement : trElements) {
            String stopName	= trElement.child(0).html();
            stopNames.add(stopName);

            boolean stopBoardingAllowed;
            // Only the exact text Yes counts as allowed; lowercase yes, surrounding spaces or
            // extra markup all give false.
            if(trElement.child(1).html().equals("Yes")) {
                stopBoardingAllowed = true;
            } else {
                stopBoardingAllowed = false;
            }
            stopBoardingAllowedMap.put(stopName, stopBoardingAllowed);

            stopAlightingAllowedMap.put(stopName, (trElement.child(2).html().equals("Yes")));

            String stopArrivalTime = trElement.child(3).html();
            if(stopArrivalTime.equals("00:00")) {
                stopArrivalTime ="-";
            }
            stopArrivalTimeMap.put(stopName, stopArrivalTime);

            String stopDistrict = trElement.child(4).html();
            stopDistrictMap.put(stopName, stopDistrict);

            String stopTahsil = trElement.child(5).html();
            stopTahsilMap.put(stopName, stopTahsil);
        }

        busDetails.setStops(stopNames);
        busDetails.setStopBoardingAllowed(stopBoardingAllowedMap);
        busDetails.setStopAlightingAllowed(stopAlightingAllowedMap);
        busDetails.setStopArrivalTime(stopArrivalTimeMap);
        busDetails.setStopDistrict(stopDistrictMap);
        busDetails.setStopTahsil(stopTahsilMap);
    }
}
