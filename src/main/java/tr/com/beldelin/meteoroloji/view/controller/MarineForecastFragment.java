/*
 * Lists the marine regions and opens the detail screen for the one the user taps. When the network
 * check passes, onViewCreated shows the loading state and requests the region names. The callback
 * builds bolgeList from the response, sorts it by bolgeNo and binds it to the ListView. An item
 * click looks up the tapped region in the same list and replaces this fragment with
 * MarineForecastDetailsFragment on the back stack. An empty result shows the no-region message,
 * and any exception or failed call shows the error state.
 */
package tr.com.beldelin.meteoroloji.view.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.com.beldelin.meteoroloji.platform.rest.RestClient;
import tr.com.beldelin.meteoroloji.util.ExceptionUtil;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.adapter.MarineForecastAdapter;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastFragment extends Fragment {

    /**
     * Used as the back-stack entry name when the details fragment is pushed.
     */
    public static String TAG = "MarineForecastFragment";

    private enum ViewType {BOLGE_LIST, NO_BOLGE, RETRIEVING, ERROR}

    private TextView marineDescriptionTextView;
    private LinearLayout marineDescriptionLayout;
    private ProgressBar marineProgressBar;
    private ListView marineListView;

    /**
     * Shared by the response callback, which fills it, and the item click listener, which reads
     * it. The listener only works because the adapter receives this same sorted list, so row
     * positions match list indexes.
     */
    private List<Bolge> bolgeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marine_forecast, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        marineDescriptionLayout = (LinearLayout) view.findViewById(R.id.marine_description_layout);
        marineDescriptionTextView = (TextView) view.findViewById(R.id.marine_description_text);
        marineProgressBar = (ProgressBar) view.findViewById(R.id.marine_progress_bar);
        marineListView = (ListView) view.findViewById(R.id.marine_list_view);

        if (NetworkUtil.checkNetwork(getContext())) {
            changeView(ViewType.RETRIEVING);
            RestClient.getClient(getContext()).denizBolgeAdlari().enqueue(new Callback<ResourceList>() {
                @Override
                public void onResponse(Call<ResourceList> call, Response<ResourceList> response) {
                    // Any failure while reading the body goes to ExceptionUtil, and the error
                    // state is shown.
                    try {
                        Iterator<Resource> it = response.body().iterator();
                        // A new list is built on every response, so earlier results never carry
                        // over.
                        bolgeList = new ArrayList<>();

                        while (it.hasNext()) {
                            Resource resource = it.next();

                            Bolge bolge = new Bolge();
                            bolge.bolgeIsmi = (String) resource.get("bolgeIsmi");
                            bolge.bolgeNo = (Integer) resource.get("bolgeNo");
                            bolge.yerIsmi = (String) resource.get("yerIsmi");

                            bolgeList.add(bolge);
                        }

                        // bolgeList was just assigned, so the null check cannot fail here; only
                        // the size decides between the list and the no-region message.
                        if (bolgeList != null && bolgeList.size() > 0) {
                            // ordering the list
                            Collections.sort(bolgeList, new Comparator<Bolge>() {
                                @Override
                                public int compare(Bolge o1, Bolge o2) {
                                    // Puts the lower bolgeNo first. For example, comparing bolgeNo
                                    // 3 with 1 returns 1, so region 1 is placed before region 3.
                                    return o1.bolgeNo < o2.bolgeNo ? -1 : 1;
                                }
                            });

                            // Sorting happens before the adapter is set, so the adapter's row
                            // order and bolgeList indexes agree.
                            marineListView.setAdapter(new MarineForecastAdapter(getContext(), bolgeList));
                            marineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position is the tapped row, which is also the index into the
                                    // sorted bolgeList.
                                    final Bolge bolge = bolgeList.get(position);
                                    openMarineForecastDetails(bolge);
                                }
                            });
                            changeView(ViewType.BOLGE_LIST);
                        } else {
                            changeView(ViewType.NO_BOLGE);
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e);
                        try {
                            changeView(ViewType.ERROR);
                        } catch (Exception ex) {
                            ExceptionUtil.handleException(ex);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResourceList> call, Throwable t) {
                    t.printStackTrace();
                    try {
                        changeView(ViewType.ERROR);
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e);
                    }
                }
            });
        }
    }

    /**
     * Replaces the contents of view_container with the details fragment. Adding to the back stack
     * lets Back return to this list. commitAllowingStateLoss lets the commit go through even after
     * the activity has saved its state, at the risk that the change is lost on restore. The catch
     * covers getActivity returning null when the fragment is detached.
     */
    private void openMarineForecastDetails(Bolge bolge) {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(TAG);
            ft.replace(R.id.view_container, MarineForecastDetailsFragment.newInstance(bolge));
            ft.commitAllowingStateLoss();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the list, description layout, progress bar and text for the four states. Only
     * BOLGE_LIST hides the description, and the error and empty states differ only in their
     * message string.
     */
    private void changeView(ViewType vt) {
        if (vt == ViewType.BOLGE_LIST) {
            marineListView.setVisibility(View.VISIBLE);
            marineDescriptionLayout.setVisibility(View.GONE);
            marineProgressBar.setVisibility(View.GONE);
            marineDescriptionTextView.setVisibility(View.GONE);
        } else if (vt == ViewType.NO_BOLGE) {
            marineListView.setVisibility(View.GONE);
            marineDescriptionLayout.setVisibility(View.VISIBLE);
            marineProgressBar.setVisibility(View.GONE);
            marineDescriptionTextView.setVisibility(View.VISIBLE);
            marineDescriptionTextView.setText(getResources().getString(R.string.no_marine_list));
        } else if (vt == ViewType.ERROR) {
            marineListView.setVisibility(View.GONE);
            marineDescriptionLayout.setVisibility(View.VISIBLE);
            marineProgressBar.setVisibility(View.GONE);
            marineDescriptionTextView.setVisibility(View.VISIBLE);
            marineDescriptionTextView.setText(getResources().getString(R.string.error_while_retrieving_marine_list));
        } else if (vt == ViewType.RETRIEVING) {
            marineListView.setVisibility(View.GONE);
            marineDescriptionLayout.setVisibility(View.VISIBLE);
            marineProgressBar.setVisibility(View.VISIBLE);
            marineDescriptionTextView.setVisibility(View.VISIBLE);
            marineDescriptionTextView.setText(getResources().getString(R.string.retrieving_marine_list));
        }
    }
}
