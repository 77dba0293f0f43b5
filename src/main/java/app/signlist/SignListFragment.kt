/*
 * Shows the sign catalogue either as collapsible categories with a search bar or, in mistakes
 * mode, as a flat list of the signs the user got wrong. onCreateView reads the arguments and the
 * repository, builds the first-sign-per-category map, fills getSignsState and then hosts the
 * Compose tree. The search bar writes searchQuery and replaces getSignsState with fresh results;
 * CategoryList and SignGrid read that state, regroup it and scroll or expand in effects. Tapping a
 * row hands the sign to MainActivity.showSignDetails. Most state lives in fragment fields, so it
 * is already set when onCreateView runs again for the same instance.
 */
package app.signlist

import Z3.Q0_2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import app.data.CategoryInfo
import app.data.SignInfo
import net.prirenia.roadsignsitaly.MainActivity
import net.prirenia.roadsignsitaly.R

class SignListFragment : Fragment() {

    /**
     * The list states and the expanded categories are fields rather than remember'd. This keeps
     * them for as long as the fragment instance lives, even when onCreateView builds a new
     * ComposeView.
     */
    private val categoryListState = LazyListState(0, 0)
    private val signListState = LazyListState(0, 0)
    /**
     * A missing key counts as collapsed. Every writer assigns a new map instead of mutating this
     * one, which is what lets Compose see the change and recompose CategoryList.
     */
    private val categoryVisibilityMap = mutableStateOf(emptyMap<Int?, Boolean>())
    // the query the categories were last expanded for, and the signs the lists last scrolled for
    private var expandedForQuery: String? = null
    private var topScrolledSigns: List<SignInfo>? = null
    private lateinit var mainActivity: MainActivity
    private var needToShowInterstitialAd = false
    private var categories: ArrayList<CategoryInfo>? = null
    /**
     * Assigned in onCreateView before setContent is called, so CategoryHeader can always read it.
     */
    private lateinit var firstSignFromEachCategory: Map<Int?, SignInfo>
    /**
     * Compose state read by SignListScreen and the search bar; it is reset from the arguments on
     * each onCreateView.
     */
    private val isDisplayingMistakesMode = mutableStateOf(false)
    private var mistakesSignIds: ArrayList<Int> = arrayListOf()
    private var indexState = mutableIntStateOf(0)
    /**
     * Kept as a field so a query typed before the view was rebuilt is searched again in
     * onCreateView.
     */
    private val searchQuery = mutableStateOf("")
    private val stateHolder = Q0_2()

    /**
     * The signs currently on screen. Each writer replaces the whole list, which recomposes the
     * list composables and re-keys their scroll effects.
     */
    private val getSignsState = mutableStateOf<List<SignInfo>>(emptyList())

    /**
     * Reading .value inside a composable subscribes that composable to later replacements of the
     * list.
     */
    fun getSigns(): List<SignInfo> {
        return getSignsState.value
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment must be hosted by MainActivity; any other host makes this cast throw a
        // ClassCastException.
        mainActivity = activity as MainActivity
        // Missing arguments and a missing key both give false.
        needToShowInterstitialAd = arguments?.getBoolean("needToShowInterstitialAd", false) ?: false

        // the flag indicating whether only the signs which are wrongly identified
        // by a user are displayed (mistakes mode)
        isDisplayingMistakesMode.value = arguments?.getBoolean("isDisplayingMistakesMode", false) ?: false
        // getIntegerArrayList returns null when the key is absent, which becomes an empty list
        // here.
        mistakesSignIds = arguments?.getIntegerArrayList("mistakesSignIds") ?: arrayListOf()
        // The order of this list decides the order of the category headers in CategoryList.
        categories = mainActivity.getSignRepository().catalog.categories as ArrayList<CategoryInfo>?

        // the map of the sign lists keyed by the category id
        val signListsMap = mutableMapOf<Int?, MutableList<SignInfo>>()

        // The empty query is taken as the whole sign list, grouped by categoryId in repository
        // order; signs A (category 1), B (2) and C (1) give {1: [A, C], 2: [B]}.
        mainActivity.getSignRepository().searchSigns("").forEach {
            val listForId = signListsMap[it.categoryId] ?: mutableListOf()
            listForId.add(it)
            signListsMap[it.categoryId] = listForId
        }

        // The first sign of a category is displayed in the category header.
        // The attribute stores the map (category id -> first sign of the category)
        firstSignFromEachCategory = signListsMap.mapValues { (_, signsList) -> signsList.first() }

        val signsForScreen =
            if (isDisplayingMistakesMode.value) {
                // if it's a mistakes mode we fill the list of the signs shown to the user with
                // the signs wrongly identified by the user
                mainActivity.getSignRepository().let { repository ->
                    mistakesSignIds.distinct().map { signId ->
                        repository.catalog.signs.firstOrNull { it.id == signId }!!
                    }
                }
            } else {
                // by default, all the sign list is shown to a user; a query kept from an earlier
                // view shows its results again
                mainActivity.getSignRepository().searchSigns(searchQuery.value)
            }
        // Set before the ComposeView exists, so the first composition already has the list.
        getSignsState.value = signsForScreen

        return ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view lifecycle; the state held in
            // fields outlives it.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SignListScreen()
            }
        }
    }

    @Composable
    private fun SignListScreen() {
        // Zero content insets mean the Scaffold adds no padding for system bars itself.
        Scaffold(
            bottomBar = {
                SearchScreen()
            },
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // Mistakes mode skips the categories and shows the signs as one plain list.
                if (isDisplayingMistakesMode.value) {
                    SignGrid()
                } else {
                    CategoryList()
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun SearchScreen() {
        // Unlike searchQuery this is remembered, so a new ComposeView starts with the title
        // showing rather than the text field.
        val searchVisible = remember { mutableStateOf(false) }
        val focusRequester = remember { FocusRequester() }
        Row(
            modifier = Modifier
                .height(dimensionResource(id = R.dimen.search_bar_height))
                .fillMaxWidth()
                .background(colorResource(id = R.color.search_bar_background)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.search_bar_outer_spacer)))
            // Back goes through the activity's dispatcher, so whatever back handling it has
            // registered applies.
            IconButton(
                onClick = {
                    mainActivity.onBackPressedDispatcher.onBackPressed()
                },
                modifier = Modifier.size(dimensionResource(id = R.dimen.icon_button_size))
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = null,
                )
            }
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.search_bar_inner_spacer)))
            if (searchVisible.value) {
                // Each keystroke runs a full search and replaces getSignsState; CategoryList then
                // regroups, re-expands and scrolls from its effects.
                TextField(
                    value = searchQuery.value,
                    onValueChange = {
                        searchQuery.value = it
                        getSignsState.value = mainActivity.getSignRepository().searchSigns(it)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester),
                    placeholder = {
                        Text(text = stringResource(R.string.search))
                    },
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = colorResource(id = R.color.search_bar_text),
                        unfocusedTextColor = colorResource(id = R.color.search_bar_text),
                        focusedContainerColor = colorResource(id = R.color.search_bar_background),
                        unfocusedContainerColor = colorResource(id = R.color.search_bar_background),
                        cursorColor = colorResource(id = R.color.search_bar_text),
                        selectionColors = TextSelectionColors(
                            handleColor = colorResource(id = R.color.search_bar_text),
                            backgroundColor = colorResource(id = R.color.search_bar_placeholder)
                        ),
                        focusedIndicatorColor = colorResource(id = R.color.search_bar_background),
                        unfocusedIndicatorColor = colorResource(id = R.color.search_bar_background),
                        focusedPlaceholderColor = colorResource(id = R.color.search_bar_placeholder),
                        unfocusedPlaceholderColor = colorResource(id = R.color.search_bar_placeholder)
                    ),
                )
                // Keyed on Unit, so it runs each time the text field enters composition, that is
                // each time search is opened. The focusRequester is attached by the field above in
                // the same composition.
                LaunchedEffect(Unit) {
                    focusRequester.requestFocus()
                }
            } else {
                Text(
                    text = stringResource(if (isDisplayingMistakesMode.value) R.string.mistakes_title else R.string.sign_list_title),
                    modifier = Modifier.weight(1f),
                    color = colorResource(id = R.color.search_bar_text),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.search_bar_inner_spacer)))
            // With no search button in mistakes mode, the search field can never be opened there.
            if (isDisplayingMistakesMode.value) {
                // keeps the title centered when there is no search button
                Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.icon_button_size)))
            } else {
                IconButton(
                    onClick = {
                        searchVisible.value = !searchVisible.value
                        if (!searchVisible.value) {
                            searchQuery.value = ""
                            getSignsState.value = mainActivity.getSignRepository().searchSigns("")
                        }
                    },
                    modifier = Modifier.size(dimensionResource(id = R.dimen.icon_button_size))
                ) {
                    Icon(
                        imageVector = if (searchVisible.value) Icons.Filled.Close else Icons.Filled.Search,
                        contentDescription = null
                    )
                }
            }
            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.search_bar_outer_spacer)))
        }
    }

    @Composable
    private fun SignGrid() {
        val gridSigns = getSigns()
        LaunchedEffect(gridSigns) {
            // The comparison is by list contents, and topScrolledSigns is shared with
            // CategoryList; returning to an unchanged list keeps the scroll position, while a
            // different list jumps to the first item.
            if (gridSigns != topScrolledSigns) signListState.scrollToItem(0)
            topScrolledSigns = gridSigns
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = signListState
        ) {
            // This reads the same value as gridSigns during this composition.
            items(getSigns()) { sign ->
                SignItem(sign = sign)
            }
        }
    }

    @Composable
    private fun CategoryList() {
        val signs = getSigns()
        // groupBy keeps each category's signs in search-result order. Categories with no matching
        // sign get no key, so they are skipped below.
        val ctgSigns = signs.groupBy { it.categoryId }
        val query = searchQuery.value
        LaunchedEffect(query) {
            // while searching, all the categories containing the found signs are expanded
            if (query != expandedForQuery) categoryVisibilityMap.value =
                if (query.isEmpty()) emptyMap() else ctgSigns.keys.associateWith { true }
            expandedForQuery = query
        }
        // The list scrolls back to the top only when the shown signs differ from those it last
        // scrolled for, so a new view of the same signs keeps its position.
        LaunchedEffect(getSigns()) {
            if (signs != topScrolledSigns) categoryListState.scrollToItem(0)
            topScrolledSigns = signs
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = categoryListState
        ) {
            // A null category list leaves the column empty.
            categories?.forEach { info ->
                val categorySigns = ctgSigns[info.id] ?: return@forEach
                val shown = categoryVisibilityMap.value[info.id] == true
                item {
                    CategoryHeader(
                        info = info,
                        shown = shown,
                        onClick = {
                            categoryVisibilityMap.value = categoryVisibilityMap.value + (info.id to !shown)
                        }
                    )
                }
                if (shown) {
                    // Passing shown = true only adds the indent inside SignItem.
                    items(categorySigns) { sign ->
                        SignItem(sign = sign, shown = true)
                    }
                }
            }
        }
    }

    @Composable
    private fun CategoryHeader(
        info: CategoryInfo,
        shown: Boolean,
        onClick: () -> Unit,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lookup finds an entry because headers are only drawn for categories that have
            // shown signs, and every sign's category got an entry in onCreateView. The !! on
            // loadBitmap requires it to return a bitmap.
            val bitmap = firstSignFromEachCategory[info.id]!!.loadBitmap(mainActivity)!!
            val img = bitmap.asImageBitmap()
            Image(
                bitmap = img,
                contentDescription = info.name,
                modifier = Modifier.size(50.dp),
            )
            Spacer(modifier = Modifier.width(16.dp))

            Text(
                text = info.name,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(if (shown) R.drawable.ic_collapse else R.drawable.ic_expand),
                contentDescription = if (shown) "Collapse" else "Expand",
                modifier = Modifier.size(24.dp)
            )
        }
    }

    @Composable
    private fun SignItem(sign: SignInfo, shown: Boolean = false) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable {
                    // Opening the details is left to the activity, which receives the whole
                    // SignInfo.
                    mainActivity.showSignDetails(sign)
                }
                .padding(horizontal = 24.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // signs inside an expanded category are indented
            if (shown) {
                Spacer(modifier = Modifier.width(32.dp))
            }
            // The !! requires loadBitmap to return a bitmap for every listed sign; a null throws
            // during composition.
            val bitmap = sign.loadBitmap(mainActivity)!!
            val img = bitmap.asImageBitmap()
            Image(
                bitmap = img,
                contentDescription = sign.name,
                modifier = Modifier.size(50.dp),
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = sign.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(R.drawable.ic_view_details),
                contentDescription = "View details",
                modifier = Modifier.size(24.dp),
            )
        }
    }
}
