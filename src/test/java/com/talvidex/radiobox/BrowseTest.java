/*
 * Walks the browse screens the way a user reaches them: open a screen, filter its list through the
 * header search field, tap a row and page the resulting stream list to its end. Counts shown on
 * screen are compared with counts read directly from StreamBO and CatalogBO over the sample data,
 * and the back stack is checked on the way out. Lists fill asynchronously, so each check waits
 * with Launcher.waitFor.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvidex.radiobox.business.CatalogBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.dto.DoubleCatalog;
import com.talvidex.radiobox.dto.GeoCity;
import com.talvidex.radiobox.dto.Language;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.ui.HorizontalListView;
import com.talvidex.radiobox.ui.Screen;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The browse screens as a user reaches them from the home list, with the sample databases.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    private void open(int screen) throws InterruptedException {
        main.restoreLayout(screen, null);
        // Waits until getCurrentScreen reports the requested screen before any list is read.
        waitFor("screen " + screen, () -> main.getCurrentScreen() == screen);
    }

    private void waitForRows(int listId, int rows) throws InterruptedException {
        // The list view may not exist yet after a screen switch, and its adapter may not be set,
        // so both are checked before the count.
        waitFor(rows + " rows", () -> list(listId) != null && list(listId).getAdapter() != null
                && list(listId).getAdapter().getCount() == rows);
    }

    /**
     * Typing into the header search field is what narrows the current list; the tests rely on the
     * list reacting to the text change.
     */
    private void filter(String text) {
        ((EditText) main.findViewById(R.id.listviewHeaderSearchEdit)).setText(text);
    }

    private void tap(int listId, int position) {
        // The row's position doubles as its id and no view is passed.
        list(listId).performItemClick(null, position, position);
    }

    /** Scrolls the stream list to its end until no page comes; returns the rows it shows. */
    private int pageToEnd() throws InterruptedException {
        ListView lv = list(R.id.allStreamViewList);
        waitFor("a stream list", () -> lv.getAdapter() instanceof StreamListAdapterV2);
        // Starting at -1 makes the loop run at least once, even for an empty list whose count is
        // 0; it ends when a round adds no rows.
        int before = -1;
        while (lv.getAdapter().getCount() != before) {
            before = lv.getAdapter().getCount();
            // Selecting the last row scrolls to the end, which asks for the next page; the loop
            // then waits for isLoadingMore to clear.
            lv.setSelection(before - 1);
            Launcher.idleFor(200);
            waitFor("the page", () -> !main.isLoadingMore);
        }
        return lv.getAdapter().getCount();
    }

    @Test
    public void catalogGridOpensACatalogWhoseStreamsPageToTheEnd() throws Exception {
        open(Screen.CATALOG);
        ListView grid = list(R.id.catalogViewList);
        waitFor("the grid", () -> grid.getAdapter() != null);
        int row = rowOf(grid, "Pop");
        Catalog pop = ((DoubleCatalog) grid.getAdapter().getItem(row)).getLeftCatalog();
        // getView builds a detached row for the Pop entry and the click goes to its left tile,
        // which must open that catalog's streams.
        grid.getAdapter().getView(row, null, grid).findViewById(R.id.catalogListViewV2LeftLinearMainLayout).performClick();
        waitFor("the catalog's streams", () -> main.getCurrentScreen() == Screen.STREAM_BY_CATALOG);

        int all = new StreamBO(main).getAllByCatalog(pop.getId()).length;
        // Pop needs more than 20 streams for the paging check to cover more than a short list.
        assertTrue(all > 20);
        assertEquals(all, pageToEnd());

        main.onBackPressed();
        assertEquals(Screen.CATALOG, main.getCurrentScreen());
        ListView grid2 = list(R.id.catalogViewList);
        waitFor("the grid", () -> grid2.getAdapter() != null);
        int row2 = rowOf(grid2, "Pop");
        grid2.setSelection(row2);
        Catalog shown = ((DoubleCatalog) grid2.getAdapter().getItem(row2)).getLeftCatalog();
        // The test waits for the tile's pivot streams so the played stream can be compared with
        // the selected pivot.
        waitFor("the tile's stream", () -> shown.getPivotStream() != null);
        // A child index is the adapter row minus the first visible position: row 7 with row 5
        // first visible is child 2.
        grid2.getChildAt(row2 - grid2.getFirstVisiblePosition()).findViewById(R.id.catalogListViewV2LeftPlayImage).performClick();
        assertEquals(Screen.PLAY, main.getCurrentScreen());
        assertEquals(shown.getPivotStream()[shown.getSelectedPivot()].getId(), (int) main.streamId);
    }

    @Test
    public void aCatalogsRandomStreamIsOneOfItsStreams() {
        StreamBO bo = new StreamBO(main);
        // A random stream of catalog 2 must be one of that catalog's ids.
        assertTrue(Arrays.asList(bo.getAllIdsByCatalog(2)).contains(bo.getRandomStream(2, true).getId()));
    }

    private static int rowOf(ListView grid, String catalog) {
        // Walks grid rows until the left catalog's description matches; the loop has no upper
        // bound, so the catalog must be in the grid.
        int row = 0;
        while (!((DoubleCatalog) grid.getAdapter().getItem(row)).getLeftCatalog().getDescription().equals(catalog)) {
            row++;
        }
        return row;
    }

    @Test
    public void catalogAzFilterNarrowsTheListAndOpensACatalog() throws Exception {
        open(Screen.CATALOG_ALL);
        // An empty filter gives every catalog, the count the unfiltered list must show.
        int all = new CatalogBO(main).getCatalog("").length;
        waitForRows(R.id.catalogViewList, all);
        // "jaz" leaves one row, an unknown name none, and clearing the text brings back every
        // catalog.
        filter("jaz");
        waitForRows(R.id.catalogViewList, 1);
        filter("no such genre");
        waitForRows(R.id.catalogViewList, 0);
        filter("");
        waitForRows(R.id.catalogViewList, all);
        tap(R.id.catalogViewList, 0);
        waitFor("the catalog's streams", () -> main.getCurrentScreen() == Screen.STREAM_BY_CATALOG
                && list(R.id.allStreamViewList).getAdapter() instanceof StreamListAdapterV2);
    }

    @Test
    public void countryFilterThenACountrysStreamsPageAndBackReturns() throws Exception {
        open(Screen.COUNTRY);
        waitFor("countries", () -> list(R.id.countryListView).getAdapter() != null);
        filter("united st");
        waitForRows(R.id.countryListView, 1);
        tap(R.id.countryListView, 0);
        waitFor("the country's streams", () -> main.getCurrentScreen() == Screen.STREAM_BY_COUNTRY);
        // The paged row count must equal every stream of country 34 in the sample data.
        assertEquals(new StreamBO(main).getAllByCountry(34).length, pageToEnd());

        // Back goes first to the country list and then home, the order the screens were opened in.
        main.onBackPressed();
        assertEquals(Screen.COUNTRY, main.getCurrentScreen());
        main.onBackPressed();
        assertEquals(Screen.HOME, main.getCurrentScreen());
    }

    @Test
    public void localRadioCitiesAllCitiesAndACitysStreams() throws Exception {
        open(Screen.LOCAL_RADIO);
        LinearLayout cities = (LinearLayout) main.findViewById(R.id.streamByCountryListCityLayout);
        waitFor("the cities", () -> cities.getChildCount() > 0);
        // the saved city first, then the others, then "see all"
        GeoCity saved = (GeoCity) cities.getChildAt(0).getTag();
        assertEquals(3401, saved.getGeoCityId());
        // The last child is the "see all" entry, which opens the full city list.
        cities.getChildAt(cities.getChildCount() - 1).performClick();
        waitFor("all cities", () -> main.getCurrentScreen() == Screen.CITY_ALL
                && list(R.id.allStreamViewList).getAdapter() != null);
        // Filtering "chic" leaves one city, whose streams are then paged and compared with
        // getAllByCityBlock for city 3401.
        filter("chic");
        waitForRows(R.id.allStreamViewList, 1);
        tap(R.id.allStreamViewList, 0);
        waitFor("the city's streams", () -> main.getCurrentScreen() == Screen.CITY_STREAM);
        assertEquals(new StreamBO(main).getAllByCityBlock(3401).length, pageToEnd());
    }

    @Test
    public void localRadioSeeAllRadiosSearchesTheCountry() throws Exception {
        open(Screen.LOCAL_RADIO);
        LinearLayout radios = (LinearLayout) main.findViewById(R.id.streamByCountryListRadioLayout);
        waitFor("the radios", () -> radios.getChildCount() > 0);
        // The last radio child opens the country-wide search, which must page through all streams
        // of country 34.
        radios.getChildAt(radios.getChildCount() - 1).performClick();
        waitFor("the country's search", () -> main.getCurrentScreen() == Screen.COUNTRY_ALL
                && list(R.id.allStreamViewList).getAdapter() instanceof StreamListAdapterV2);
        int all = new StreamBO(main).getAllByCountry(34).length;
        assertEquals(all, pageToEnd());
    }

    @Test
    public void languageStreamsPageToTheEnd() throws Exception {
        open(Screen.LANGUAGE);
        waitFor("languages", () -> list(R.id.catalogViewList).getAdapter() != null);
        Language language = (Language) list(R.id.catalogViewList).getAdapter().getItem(0);
        tap(R.id.catalogViewList, 0);
        waitFor("the language's streams", () -> main.getCurrentScreen() == Screen.STREAM_BY_LANGUAGE);
        // The available count on the language's row must match the streams paging actually
        // delivers.
        assertEquals((int) language.getAvailable(), pageToEnd());
    }

    @Test
    public void searchFindsEveryStreamWhoseNameHasTheWordsAndPages() throws Exception {
        int expected = 0;
        for (Stream s : new StreamBO(main).getAllStream()) {
            // Expected hits are counted case-insensitively on the stream name, matching the
            // lowercase "pop" typed into the filter.
            expected += s.getStreamName().toUpperCase().contains("POP") ? 1 : 0;
        }
        assertTrue(expected > 10);
        main.createSearchScreen("");
        filter("pop");
        waitFor("results", () -> list(R.id.allStreamViewList).getAdapter() instanceof StreamListAdapterV2);
        assertEquals(expected, pageToEnd());

        filter("no such station");
        // With no match the list shows one text row holding the no-result message instead of
        // streams.
        waitFor("no results", () -> main.getString(R.string.nenhum_resultado_localizado)
                .equals(list(R.id.allStreamViewList).getAdapter().getItem(0)));
    }

    @Test
    public void exploreFillsItsRowsAndATapPlays() throws Exception {
        open(Screen.EXPLORE);
        HorizontalListView near = (HorizontalListView) main.findViewById(R.id.exploreNearListView);
        HorizontalListView sports = (HorizontalListView) main.findViewById(R.id.exploreSportsListView);
        waitFor("the near row", () -> near.getAdapter() != null && near.getAdapter().getCount() > 0);
        waitFor("the sports row", () -> sports.getAdapter() != null && sports.getAdapter().getCount() > 0);
        // The horizontal row's item click must open the play screen at once, with no wait.
        sports.performItemClick(null, 0, 0);
        assertEquals(Screen.PLAY, main.getCurrentScreen());
    }

    @Test
    public void whatsHotPagesAllStreamsAndSportsListsCatalog29() throws Exception {
        open(Screen.WHATSHOT);
        // What's hot pages through every stream in the database.
        assertEquals(new StreamBO(main).getStreamsCount(), pageToEnd());

        open(Screen.SPORTS);
        waitFor("sports", () -> list(R.id.allStreamViewList).getAdapter() instanceof StreamListAdapterV2);
        StreamListAdapterV2 sports = (StreamListAdapterV2) list(R.id.allStreamViewList).getAdapter();
        // Every row of the sports list must belong to a catalog whose description contains
        // "Sports".
        for (int row = 0; row < sports.getCount(); row++) {
            assertTrue(((Stream) sports.getItem(row)).getCatalogDescription().contains("Sports"));
        }
    }
}
