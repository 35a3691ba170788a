/*
 * Lists marine forecast regions and opens the details screen for the one the user taps. When
 * online, onViewCreated shows a loading state and requests the regions. The response is turned
 * into Bolge objects, sorted by bolgeNo, bound to the list and given a click listener. showState
 * swaps between the list, an empty message, a loading message and an error message. A tap calls
 * openRegion, which replaces the container content with a MarineForecastDetailsFragment on the
 * back stack.
 */
package app.weather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.api.ApiClient;
import app.util.ErrorLogger;
import app.util.NetworkUtils;
import app.weather.adapter.MarineForecastAdapter;

import tr.com.beldelin.meteoroloji.platform.model.Bolge;
import tr.com.beldelin.meteoroloji.platform.model.Resource;
import tr.com.beldelin.meteoroloji.platform.model.ResourceList;
import tr.gov.privaria.meteorolojihavadurumu.R;

public class MarineForecastFragment extends Fragment {
    /**
     * Used as the back stack entry name when a region is opened.
     */
    public static String FRAGMENT_TAG = "MarineForecastFragment";

    private enum RegionListState {
        BOLGE_LIST,
        NO_BOLGE,
        RETRIEVING,
        ERROR
    }

    private LinearLayout messageLayout;
    private TextView messageText;
    private ProgressBar progressBar;

    private ListView regionList;

    /**
     * Replaced by each response. The click listener reads this field, so its positions match the
     * sorted list given to the adapter.
     */
    private List<Bolge> regions = new ArrayList<>();

    /**
     * The list is visible only in BOLGE_LIST. The other three states hide it and show the message
     * layout, with the progress bar shown only while RETRIEVING.
     */
    private void showState(RegionListState regionListState) {
        if (regionListState == RegionListState.BOLGE_LIST) {
            regionList.setVisibility(View.VISIBLE);

            messageLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        } else if (regionListState == RegionListState.NO_BOLGE) {
            regionList.setVisibility(View.GONE);

            messageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);

            messageText.setText(getResources().getString(R.string.no_marine_list));
        } else if (regionListState == RegionListState.RETRIEVING) {
            regionList.setVisibility(View.GONE);

            messageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);

            messageText.setText(getResources().getString(R.string.retrieving_marine_list));
        } else if (regionListState == RegionListState.ERROR) {
            regionList.setVisibility(View.GONE);

            messageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);

            messageText.setText(getResources().getString(R.string.error_while_retrieving_marine_list));
        }
    }

    /**
     * Replaces view_container with the details fragment and adds the transaction to the back
     * stack, so Back returns to this list. commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state, though that change may then be lost on restore. A
     * NullPointerException, such as one from getActivity() returning null, is only printed.
     */
    private void openRegion(Bolge bolgeForecast) {
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(FRAGMENT_TAG);

            fragmentTransaction.replace(R.id.view_container, MarineForecastDetailsFragment.newInstance(bolgeForecast));

            fragmentTransaction.commitAllowingStateLoss();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageLayout = view.findViewById(R.id.marine_description_layout);
        messageText = view.findViewById(R.id.marine_description_text);
        progressBar = view.findViewById(R.id.marine_progress_bar);
        regionList = view.findViewById(R.id.marine_list_view);

        // Nothing is requested while offline.
        if (NetworkUtils.showDialogIfOffline(getContext())) { // Checking if there is a network connection.
            showState(RegionListState.RETRIEVING);
            ApiClient.getService(getContext()).getMarineRegions().enqueue(new retrofit2.Callback<ResourceList>() {
                @Override
                public void onResponse(retrofit2.Call<ResourceList> call, retrofit2.Response<ResourceList> response) {
                    try {
                        // A null body throws here and ends in the error state.
                        java.util.Iterator<Resource> resources = response.body().iterator();
                        regions = new ArrayList<>();
                        while(resources.hasNext()) {
                            Resource resource = resources.next();
                            Bolge bolge = new Bolge();
                            bolge.bolgeIsmi = (String) resource.get("bolgeIsmi");
                            // bolgeNo is unboxed from an Integer. A missing value throws into the
                            // catch, and the screen shows the error message.
                            bolge.bolgeNo = (Integer) resource.get("bolgeNo");
                            bolge.yerIsmi = (String) resource.get("yerIsmi");
                            regions.add(bolge);
                        }

                        // An empty response shows the NO_BOLGE message instead of an empty list.
                        if (regions != null && regions.size() > 0) {
                            // Sorting the elements in regions
                            Collections.sort(regions, new Comparator<Bolge>() {
                                @Override
                                public int compare(Bolge lhs, Bolge rhs) {
                                    // Sorts ascending by bolgeNo; for example, regions 3, 1, 2 end
                                    // as 1, 2, 3. The sort runs before the adapter is built, so
                                    // list positions match indices in regions.
                                    return lhs.bolgeNo < rhs.bolgeNo ? -1 : 1;
                                }
                            });

                            regionList.setAdapter(new MarineForecastAdapter(getContext(), regions));
                            regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    openRegion(regions.get(position));
                                }
                            });

                            showState(RegionListState.BOLGE_LIST);
                        } else {
                            showState(RegionListState.NO_BOLGE);
                        }
                    } catch (Exception ex) {
                        // Conversion errors go to ErrorLogger before the error state is shown.
                        // showState has its own catch because it reads resources and can fail once
                        // the fragment is detached.
                        ErrorLogger.logException(ex);

                        try {
                            showState(RegionListState.ERROR);
                        } catch (Exception stateEx) {
                            ErrorLogger.logException(stateEx);
                        }
                    }
                }

                // Retrofit failures, such as no connection or a timeout, show the same error
                // message as a bad response.
                @Override
                public void onFailure(retrofit2.Call<ResourceList> call, Throwable t) {
                    t.printStackTrace();

                    try {
                        showState(RegionListState.ERROR);
                    } catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }
                }

            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_marine_forecast, container, false);
    }
}
