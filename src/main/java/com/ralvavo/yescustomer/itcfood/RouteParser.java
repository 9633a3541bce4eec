/*
 * Turns a directions JSON object into one flat list of points per route. The points are stored as
 * "lat"/"lon" string maps and collected by walking routes, legs and steps in order. Each step's
 * "polyline.points" string is decoded by decodePolyline using the encoded polyline format.
 */
package com.ralvavo.yescustomer.itcfood;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteParser {
    /**
     * Turns one encoded polyline into LatLng points. Each point stores latitude and then longitude
     * as deltas from the previous point, added to running totals that start at 0.
     */
    private List decodePolyline(String encoded) {

        List poly = new ArrayList();
        int index = 0,
                len = encoded.length();
        int lat = 0,
                lng = 0;

        while (index < len) {
            int b,
                    shift = 0,
                    result = 0;
            do {
                // Each character minus 63 gives six bits. The low five are data, placed
                // least-significant chunk first, and bit 32 means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit carries the sign. For example, result 4 decodes to 2, while result 3
            // decodes to ~1 = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Coordinates are stored as integers × 100000, so a running total of 3850000 becomes
            // 38.5.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }


    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject){
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String,String>>>() ;

        try {

            JSONArray jRoutes = jObject.getJSONArray("routes");

            for(int i=0;i<jRoutes.length();i++){
                JSONArray jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                // All steps of all legs in this route go into one path in order, so leg boundaries
                // are not kept.
                List path = new ArrayList<HashMap<String, String>>();

                for(int j=0;j<jLegs.length();j++){
                    JSONArray jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");
                    for(int e=0;e<jSteps.length();e++){
                        String polyline = "";
                        polyline = (String)((JSONObject)((JSONObject)jSteps.get(e)).get("polyline")).get("points");
                        List list = decodePolyline(polyline);


                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(((LatLng)list.get(l)).latitude) );
                            hm.put("lon", Double.toString(((LatLng)list.get(l)).longitude) );
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }

        } catch (JSONException e) {
            // Parsing stops at the first error. A JSONException is printed and any other
            // exception, such as one from a truncated polyline, is dropped. Either way, the routes
            // completed so far are still returned.
            e.printStackTrace();
        }catch (Exception e){
        }
        return routes;
    }
}
