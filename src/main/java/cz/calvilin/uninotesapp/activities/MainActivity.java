package cz.calvilin.uninotesapp.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kobakei.ratethisapp.RateThisApp;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import app.data.local.cursor.ColumnIdCursor;
import app.database.NotesDatabase;
import cz.calvilin.uninotesapp.R;

import java.util.Arrays;

// Hlavní aktivita aplikace
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DragSortListView noteListView; // ListView zobrazení seznamu
    private NoteListAdapter noteAdapter; // Adaptér pro renderování seznamu
    private SharedPreferences defaultPreferences; // Předvolby
    private NotesDatabase noteDatabase; // Instance databáze
    private SearchView searchView; // Vyhledávací bar
    private boolean sortReversed; // Příznak obráceného řazení
    private RelativeLayout noNotesLayout; // Layout zobrazovaný při prázdném zobrazení
    public long selectedFolderId; // Id zvolené složky
    private SharedPreferences lockPreferences;

    FloatingActionButton addNoteButton;
    Spinner folderSpinner;
    NavigationView navigationView;

    // Profil rychlosti posouvání seznamu při tažení položky
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // When the drag point is past 0.8 the speed is count * 1000. With 25 notes that is
            // 25000, which jumps to the list end almost at once. Otherwise it grows linearly: w =
            // 0.5 gives 5.
            if (w > 0.8f) {
                final int count = noteAdapter.getCount();
                return (count / 0.001f);
            } else {
                return 10.0f * w;
            }
        }
    };

    // Po přetažení položky uloží pozice a znovu načte poznámky
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Positions must be saved before reloading. The reload swaps in a new adapter
                    // and cursor, and the dragged order would otherwise be lost.
                    noteAdapter.saveItemPositions();
                    // After a drop the list always shows all notes (mode 1), whatever folder the
                    // spinner holds.
                    loadNotes(1, 0, "");
                }
            };


    // Metoda pro obnovení zobrazení poznámek. V závislosti na ruznych vstupech zobrazuje
    // poznamky v různých stavech a řazeni
    // displayedNotes: 1 = všechny, 2 = zvolená složka, 3 = hledání, 4 = řazení podle názvu
    private void loadNotes(final int displayedNotes, final long folderId, String title) {

        // Dle režimu přiřadí načtení všech poznámek/složky/hledání/řazení
        Cursor c = null;
        switch (displayedNotes) {
            case 1:
                c = noteDatabase.getAllNotes();
                break;
            case 2:
                c = noteDatabase.getNotesInFolder(folderId);
                break;
            case 4:
                // Each sort request flips sortReversed, so the first tap gives A->Z, the next
                // Z->A, and so on. Selecting a folder resets it to A->Z.
                if (!sortReversed) {
                    // Třídí A->Z
                    if (selectedFolderId != 1) {
                        c = noteDatabase.getNotesInFolderByTitleAsc(selectedFolderId);
                    } else {
                        c = noteDatabase.getAllNotesByTitleAsc();
                    }
                    sortReversed = true;
                } else {
                    // Třídí Z->A
                    if (selectedFolderId != 1) {
                        c = noteDatabase.getNotesInFolderByTitleDesc(selectedFolderId);
                    } else {
                        c = noteDatabase.getAllNotesByTitleDesc();
                    }
                    sortReversed = false;
                }
                break;
            case 3:
                c = noteDatabase.searchNotes(title);
                break;
        }

        // The note count is read here but not used further; the empty-state layout is driven by
        // updateNoNotesView instead.
        int noteCount = Integer.parseInt(NotesDatabase.getNoteCountString());
        final String[] from = new String[]{
                "title",
                "date",
                "folder_name",
                "color",
                "item_position"};
        final int[] to = new int[]{R.id.text1, R.id.date_row, R.id.folder_name_row};


        // The adapter that is replaced closes its cursor
        if (noteAdapter != null) {
            noteAdapter.changeCursor(null);
        }

        // Vytvoří instanci NoteListAdapter a nastaví jej jako adaptér pro ListView
        noteAdapter = new NoteListAdapter(this,
                R.layout.note_row,
                null,
                from, to, 0);

        // Implementuje metody na zmenu chování drag-scroll listview
        noteListView.setDragScrollProfile(dragScrollProfile);

        // Nastavuje customní selektor s efektem zvýraznění listitemů
        noteListView.setSelector(R.drawable.selector_list_item);

        // A new adapter is created on every load. Fields referring to noteAdapter (drop handler,
        // onPause, search filter) always act on the latest one.
        noteListView.setAdapter(noteAdapter);

        noteAdapter.changeCursor(c);

        // Nastaví OnClickListener který otevře konkrétní poznámku v ShowNoteActivity
        noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition returns the adapter cursor moved to this row; it must contain
                // an "_id" column.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);

                final int noteId = cursor.getInt(cursor.getColumnIndex("_id"));

                openShowNote(noteId);

            }
        });

        // Nastaví OnLongClickListener který dle kliknutí otevře konkrétní poznámku v NoteEditActivity
        noteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                final int noteId = cursor.getInt(cursor.getColumnIndex("_id"));

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.contextmenu_edit);
                builder.setMessage(R.string.edit_note_info);

                builder.setIcon(R.drawable.baseline_edit_24);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        openEditNote(noteId);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

                // Returning true consumes the long press, so it is not also delivered as a normal
                // click that would open ShowNoteActivity.
                return true;
            }
        });
    }

    // Adaptér seznamu poznámek s podporou přetahování položek
    private class NoteListAdapter extends SimpleDragSortCursorAdapter {

        @SuppressLint("RestrictedApi")
        public NoteListAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                               int flags) {
            super(context, layout, c, from, to, flags);
            mContext = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            // Vyplní pozadí CardView hexadecimální hodnotou ze sloupce color.
            CardView cardView = view.findViewById(R.id.card_view);
            // The color column must hold a non-null string Color.parseColor accepts, such as
            // "#RRGGBB". Anything else throws while binding the row.
            cardView.setBackgroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndex(
                    "color"))));

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        // Metoda, která slouží k uložení nově nastavených seznamů při přemístění poznámky v seznamu
        // drag and drop metodou
        public void saveItemPositions() {
            Cursor c = getCursor();
            // Rewinding to -1 makes the loop visit every row from the first, whatever position the
            // cursor was left at.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                int itemPosition = getListPosition(c.getPosition());
                // getListPosition returns -1 for a row no longer in the list. Such notes are
                // deleted from the database.
                if (itemPosition == -1) {
                    // Položka byla ze seznamu odstraněna
                    noteDatabase.deleteNote(c.getInt(c.getColumnIndex("_id")));
                } else if (itemPosition != c.getPosition()) {
                    noteDatabase.updateNotePosition(c.getInt(c.getColumnIndex("_id")),
                            itemPosition);
                }
            }
        }
    }

    private void openEditNote(int noteId) {
        Intent editNoteIntent = new Intent(MainActivity.this, NoteEditActivity.class);
        Log.d("putExtra", "ID: " + noteId);
        editNoteIntent.putExtra(NoteEditActivity.EXTRA_EDIT_ITEM, "edit");
        editNoteIntent.putExtra(NoteEditActivity.EXTRA_ITEM_ID, noteId);
        startActivity(editNoteIntent);

    }
    private void openShowNote(int noteId) {
        Intent showNoteIntent = new Intent(MainActivity.this, ShowNoteActivity.class);
        Log.d("putExtra", "ID: " + noteId);
        showNoteIntent.putExtra(ShowNoteActivity.EXTRA_NOTE_ID, noteId);
        startActivity(showNoteIntent);
    }

    // Aktualizuje zobrazení Layoutu v případě prázdného stavu bez poznámek
    private void updateNoNotesView() {
        // The empty state follows the database-wide note count, not the rows currently shown. A
        // folder or search with no hits still hides it.
        noNotesLayout.setVisibility(NotesDatabase.getNoteCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Metoda, která zajistí, že při buildu na Android SDK 25 a vyšší se vytvoří zkratka na
    // home screenu aplikace, kterou lze spustit vytvoření nové poznámky (shortcut)
    private void addNewNoteShortcut() {
        // ShortcutManager exists only from API 25 (N_MR1). The caller checks the same level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Forma intentu, jako u po aktivaci plavouticího tlačítka pro vytvoření nové poznámky
            Intent addNoteShortcutIntent = new Intent(MainActivity.this, NoteEditActivity.class);
            addNoteShortcutIntent.putExtra(NoteEditActivity.EXTRA_EDIT_ITEM, "new");
            // Shortcut intents must carry an action, or ShortcutInfo.Builder.setIntent rejects
            // them.
            addNoteShortcutIntent.setAction(Intent.ACTION_VIEW);

            ShortcutManager manager =
                    (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);

            // Re-adding the dynamic shortcut with the same id "new" on each onCreate updates
            // it instead of creating duplicates.
            manager.addDynamicShortcuts(Arrays.asList(
                    new ShortcutInfo.Builder(this, "new")
                            .setShortLabel(getResources().getString(R.string.newNote))
                            .setIcon(Icon.createWithResource(this, R.drawable.newnote))
                            .setIntent(addNoteShortcutIntent)
                            .build()));
        }
    }

    // Aktualizace hlavičky navigation draweru (jméno, emailová adresa)
    private void updateDrawerHeader() {
        SharedPreferences sp = getSharedPreferences("cz.calvilin.uninotesapp", MODE_PRIVATE);
        View hView = navigationView.getHeaderView(0);
        TextView nav_verTextView = hView.findViewById(R.id.menuVer);
        TextView nav_nameTextView = hView.findViewById(R.id.app_name);

        // Any exception while reading the preferences, including a failed cast of getText to
        // String, falls back to the app name and version text.
        try {
            // Kontrola jména
            if (!"".equals(sp.getString("UserName", (String) getText(R.string.app_name)))) {
                nav_nameTextView.setText(sp.getString("UserName",
                        (String) getText(R.string.app_name)));
                // Kontrola emailové adresy v preferencích
                nav_verTextView.setText(sp.getString("UserEmail", getText(R.string.about_ver) + ": 5.0.4"));
            } else {
                // Aktuální verze kódu
                nav_nameTextView.setText(getText(R.string.app_name));
                nav_verTextView.setText(getText(R.string.about_ver) + ": 5.0.4");
            }
        } catch (Exception e) {
            nav_nameTextView.setText(getText(R.string.app_name));
            nav_verTextView.setText(getText(R.string.about_ver) + ": 5.0.4");
        }
    }

    // Metoda pro zjištění, zdali aplikace není na pozadí - pro zamknutí přístupu k poznámkám.
    @TargetApi(Build.VERSION_CODES.Q)
    public boolean isOtherAppInForeground(Context context) {
        // Android tells an app only of its own tasks, so this app's process is asked instead: once
        // it is no longer in the foreground, another app is in front.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);

        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    // Metoda obsluhující kliknutí na položky v navigationdraweru
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Zpracuj kliknutí na položky menu
        int id = item.getItemId();

        Intent intent;
        if (id == R.id.nav_new_note) {
            // Navigation items are unchecked and the method returns false, so no drawer entry
            // stays highlighted after returning.
            item.setChecked(false);

            Intent openAddNoteAct = new Intent(this, NoteEditActivity.class);
            openAddNoteAct.putExtra(NoteEditActivity.EXTRA_EDIT_ITEM, "new");
            startActivity(openAddNoteAct);
            updateNoNotesView();

        } else if (id == R.id.nav_backup) {
            item.setChecked(false);
            intent = new Intent(this, BackupSelectActivity.class);
            startActivityForResult(intent, 0);

        } else if (id == R.id.nav_security) {
            item.setChecked(false);
            intent = new Intent(this, SecuritySettingsActivity.class);
            startActivityForResult(intent, 0);

        } else if (id == R.id.nav_folders) {
            item.setChecked(false);
            intent = new Intent(this, FoldersActivity.class);
            startActivityForResult(intent, 0);

        } else if (id == R.id.nav_google) {
            item.setChecked(false);
            intent = new Intent(this, GoogleAccountActivity.class);
            startActivityForResult(intent, 0);

        } else if (id == R.id.nav_settings) {
            item.setChecked(false);
            intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 0);

        }

        // Ukonči a zavři navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    // Kontrola před odchodem z aktivity
    @Override
    public void onBackPressed() {
        // V případě, že je otevřen navigation drawer, metoda pro jeho zavření
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, Back only closes it and the activity stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Výchozí finální layout celé aktivity v MainActivity
        setContentView(R.layout.activity_main);


        // Aktivace metody pro přidání zkratky do launcheru (pologramaticky)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            addNewNoteShortcut();
        }

        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        lockPreferences = getSharedPreferences("lock", MODE_PRIVATE);

        // Inicializuje DragSortListView a dropListener definovaný výše
        noteListView = findViewById(R.id.item_list);
        // The drop listener must be set before the first loadNotes so drags in the initial list
        // are saved.
        noteListView.setDropListener(dropListener);

        // Otevře databázi
        noteDatabase = NotesDatabase.getInstance(getBaseContext());
        // The database must be open before loadNotes queries it below.
        noteDatabase.openDatabase();

        // Získá odkaz na NoNotesLayout
        noNotesLayout = findViewById(R.id.noNotesLayout);

        // Načte všechny poznámky
        loadNotes(1, 0, "");

        folderSpinner = findViewById(R.id.spinner2);

        // Nastaví toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Nastaví titulek toolbaru na prázdný
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle("");

        enableHomeUp();

        // noNotesLayout must be looked up before this call.
        updateNoNotesView();

        // "Velké" tlačítko pro přidání nové poznámky + nastavení akce kliknutí v událostné metodě
        addNoteButton = findViewById(R.id.fab);
        addNoteButton.setImageResource(R.drawable.baseline_note_add_24);
        addNoteButton.setOnClickListener(new View.OnClickListener() {

                                             @Override
                                             public void onClick(View view) {
                                                 Intent openAddNoteAct = new Intent(MainActivity.this, NoteEditActivity.class);
                                                 openAddNoteAct.putExtra(NoteEditActivity.EXTRA_EDIT_ITEM, "new");
                                                 startActivity(openAddNoteAct);
                                                 updateNoNotesView();
                                             }
                                         }
        );

        // The FAB visibility is re-read in onResume, so a changed show_fab setting applies on
        // return from settings.
        Boolean showFAB = defaultPreferences.getBoolean("show_fab", true);
        if (showFAB) {
            addNoteButton.setVisibility(View.VISIBLE);
        } else {
            addNoteButton.setVisibility(View.GONE);
        }

        // Navigační menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        updateNoNotesView();

        // Kód pro AppRater modul
        RateThisApp.onCreate(MainActivity.this);
        RateThisApp.Config rateConfig = new RateThisApp.Config(10, 20);
        rateConfig.setTitle(R.string.RateAppTitle);
        rateConfig.setMessage(R.string.RateAppMessage);
        rateConfig.setYesButtonText(R.string.RateAppYesButton);
        rateConfig.setNoButtonText(R.string.RateAppNoButton);
        rateConfig.setCancelButtonText(R.string.RateAppCancelButton);
        RateThisApp.init(rateConfig);
        RateThisApp.showRateDialogIfNeeded(this);
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                RateThisApp.stopRateDialog(MainActivity.this);
            }

            @Override
            public void onNoClicked() {
            }

            @Override
            public void onCancelClicked() {
                RateThisApp.stopRateDialog(MainActivity.this);
            }
        });

        FirebaseAnalytics.getInstance(this);

        updateDrawerHeader();

        // Nastaví vlajku reversedSort na výchozi pozici false
        sortReversed = false;

        // Definice pro Spinner
        // Získá kurzor pro získání dat
        Cursor c = noteDatabase.getAllFolders();

        // Vytvoří sloupcový kurzor
        ColumnIdCursor cursor = new ColumnIdCursor(c,"_folder_id");
        // The activity manages the folder cursor's lifecycle along with its own.
        startManagingCursor(c);

        String[] fromColumns = new String[]{
                "folder_name",
                };
        int[] toViews = {android.R.id.text1};

        // Vytvoří adaptér a nastaví formátování layoutu které je zobrazeno po kliknutí a na spinneru
        ResourceCursorAdapter folderSpinnerAdapter = new SimpleCursorAdapter(MainActivity.this,
                R.layout.simple_spinner_item, cursor, fromColumns, toViews);
        folderSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner spinner = findViewById(R.id.spinner2);

        spinner.setPrompt("Všechny poznámky");
        spinner.setAdapter(folderSpinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner item id 1 shows all notes; any other id is taken as a folder id. The
                // handler also fires when the adapter is first set, which loads the list again.
                if (id == 1)
                    loadNotes(1, 0, "");
                else
                    loadNotes(2, id, "");
                // selectedFolderId is set after loading, so title sorting later uses the chosen
                // folder.
                selectedFolderId = id;
                sortReversed = false;

                // The spinner position, not the folder id, is stored. Adding or removing folders
                // can shift which folder it restores.
                long folderSelectionID = folderSpinner.getSelectedItemPosition();
                SharedPreferences.Editor editor = defaultPreferences.edit();
                editor.putLong("userChoiceSpinner", folderSelectionID);
                // commit writes synchronously, so the choice is saved before the next onCreate
                // reads it.
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // -1 means no saved choice; the spinner then keeps its default first item.
        long savedSpinnerPosition = defaultPreferences.getLong("userChoiceSpinner",-1);
        if (savedSpinnerPosition != -1) {
            spinner.setSelection((int) savedSpinnerPosition);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    // Metoda, která vytvoří menu, vloží vybrany layout do itemmenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Vloží menu; položky zůsťanou v app baru zobrazené v případě, že k dispozici
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // Metoda, v níž je naprogramování funkcí pro jednotlivé položky v menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:

                // Pole pro vyhledávání
                searchView = (SearchView) MenuItemCompat.getActionView(item);
                // The query listener is attached only once the search item has been selected.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Načte výsledky hledání a filtruje seznam
                        String queryText = !TextUtils.isEmpty(query) ? query : null;
                        // loadNotes replaces noteAdapter, so the filter below is applied to the
                        // freshly loaded search results.
                        loadNotes(3, 0, query);
                        noteAdapter.getFilter().filter(queryText);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        return false;
                    }
                });
                return true;

            case R.id.menu_sort_by_name:
                loadNotes(4, 0, "");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Metoda, která při zavolání metody onPause ukládá pomocí metody z NoteListAdapter nastavené
    // pozice jednotlivých poznámek v seznamu
    @Override
    protected void onPause() {
        // Uloží pozice položek při pauze
        noteAdapter.saveItemPositions();

        final boolean locked = lockPreferences.getBoolean("locked", false);
        final boolean lockedFingerprint = lockPreferences.getBoolean("locked_fingerprint", false);

        // Either the password lock or the fingerprint lock triggers the check.
        if ((locked || lockedFingerprint)) {
            // Pokud je aplikace na pozadí
            if (this.isOtherAppInForeground(this)) {
                Intent loginAct = new Intent(this, LoginActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
            }
        }
        // super.onPause runs last, after the positions are saved and the lock check is done.
        super.onPause();
    }

    // Při návratu do aktivity aktualizuje zobrazení prázdného stavu
    @Override
    public void onRestart() {
        super.onRestart();
        // Notes may have been added or deleted in another activity, so the empty state is
        // refreshed.
        updateNoNotesView();
    }

    // Znovu načítá a renderuje poznámky pro zpětné načtení seznamu
    @Override
    @SuppressLint("RestrictedApi")
    protected void onResume() {
        super.onResume();
        // Resuming always reloads all notes, regardless of the spinner's folder or an active sort.
        Cursor c = noteDatabase.getAllNotes();
        noteAdapter.changeCursor(c);
        updateNoNotesView();
        updateDrawerHeader();


        Boolean showFAB = defaultPreferences.getBoolean("show_fab", true);
        if (showFAB) {
            addNoteButton.setVisibility(View.VISIBLE);
        } else {
            addNoteButton.setVisibility(View.GONE);
        }

    }

}
