// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (play-services-maps),
// whose map needs Google's services app and map renderer. A support-library Fragment whose view shows what
// its GoogleMap holds as plain rows of text: each marker's title and position, each polyline's points.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showRows();
        }
    });
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private LinearLayout rowsLayout;

    public SupportMapFragment() {
    }

    /**
     * The callback gets the map at once when the fragment has its view, else as soon as it has.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // There is no main-thread check here, unlike the real getMapAsync, which throws
        // IllegalStateException when called off the main thread.
        if (rowsLayout != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        rowsLayout = new LinearLayout(inflater.getContext());
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowsLayout);
        showRows();
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rowsLayout = null;
    }

    private void showRows() {
        if (rowsLayout == null) {
            return;
        }
        rowsLayout.removeAllViews();
        for (String row : map.rows) {
            TextView textView = new TextView(rowsLayout.getContext());
            textView.setText(row);
            rowsLayout.addView(textView);
        }
    }
}
