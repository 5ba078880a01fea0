package com.sollerex.dragon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;

public class PuzzleActivity extends Activity
{
    /*grid width for each size index*/
    public static final int[] GRIDSIZE = {7,9,11};
    /**
     * Only SMALL and LARGE are named. The third GRIDSIZE entry (11) is reached only by passing 2
     * to generatePuzzleString directly.
     */
    public static final int SMALL = 0;
    public static final int LARGE = 1;
    /*numbers are assigned to tile-types*/
    /*numbers 0-5 are element tiles*/
    public static final int EMPTY = 6;
    /*these numbers are set aside for the six "move-able" pieces*/
    public static final int UPDOWN = 7;
    public static final int LEFTRIGHT = 8;
    public static final int LEFTUP = 9;
    public static final int LEFTDOWN = 10;
    public static final int RIGHTUP = 11;
    public static final int RIGHTDOWN = 12;
    /**
     * Fill picks from this array by index, so its order matters.
     */
    public static final int[] MOVABLEPIECETYPES = {UPDOWN, LEFTRIGHT, LEFTUP, LEFTDOWN, RIGHTUP, RIGHTDOWN};
    public static final int KEYHOLE = 13;
    public static final int GAP = 14;
    /*99 is not a tile. 99 is used to represent the end of the puzzle string*/

    public static final int END = 99;
    public static final String SEP = ";";
    private PuzzleSurfaceView surfaceView;
    private PuzzleRenderer puzzleRenderer;
    private boolean continueMusic;
    private Handler handler;
    private Context context;
    private Dialog winDialog;
    private Button helpButton, unlockButton;
    private Typeface kingthingsTypeface;
    private String puzzleString;


	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        /*the intent that started this activity must contain the key "PuzzleString"*/
        
        puzzleString = getIntent().getStringExtra("PuzzleString");
         
        handler = new Handler();
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        
        //set up the text and buttons that will eventually be added over the surface view in RelativeLayout
        kingthingsTypeface = Typefaces.get(PuzzleActivity.this, "Kingthings_Foundation");
        
        /*the surfaceView level is a GLSurfaceView that draws the tiles*/
        surfaceView = new PuzzleSurfaceView(this, getResources(), puzzleString);
        surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        
        RelativeLayout rl = new RelativeLayout(this);
        /*set up the help button*/
        helpButton = new Button(this);
        helpButton.setBackgroundResource(R.drawable.help_button);
        helpButton.setText("Help");
        helpButton.setTextSize(18f);
        helpButton.setTextColor(Color.WHITE);
        helpButton.setTypeface(kingthingsTypeface);
        helpButton.getBackground().setColorFilter(Color.argb(255, 200, 200, 50), PorterDuff.Mode.MULTIPLY);
        // The buttons are square, one fifth of the screen height on each side. They are pinned to
        // the bottom corners with a 10 px margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.heightPixels/5, dm.heightPixels/5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(10, 0, 0, 10);
        helpButton.setLayoutParams(lp);
        helpButton.setOnClickListener(onHelp);
        
        /*set up the unlock button*/
        unlockButton = new Button(this);
        unlockButton.setBackgroundResource(R.drawable.key_button);
        unlockButton.setText("Open");
        unlockButton.setTextSize(18f);
        unlockButton.setTextColor(Color.WHITE);
        unlockButton.setTypeface(kingthingsTypeface);
        lp = new RelativeLayout.LayoutParams(dm.heightPixels/5, dm.heightPixels/5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, 10, 10);
        unlockButton.setLayoutParams(lp);
        unlockButton.setOnClickListener(onUnlock);
        
        /*add all the pieces of the GUI to the main RelativeLayout*/
        rl.addView(surfaceView);
        rl.addView(helpButton);
        rl.addView(unlockButton);
        /*keeps the screen from going dark from time to time...*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(rl);
        DragonDBAdapter datadb = new DragonDBAdapter(this);
        datadb.open();
        Cursor data = datadb.getAllDragons();
        data.moveToFirst();
        // The explanation is shown once. The flag is set to 1 right after so later chests skip it.
        if(datadb.getPuzzleExplained(data) == 0){
        	final String[] message = new String[] {"This is our first time opening a treasure chest, so let me explain how to do it.",
        			"To solve the puzzle lock, we have to move the tiles so they connect at least one element at the edge of the puzzle to the keyhole in the center.", 
        			"The elements you connect to the keyhole determine the elements of the reward you get, and the more connections you make, the better the reward will be.", 
        			"Touching a tile will move it into an empty space next to it. Once the tiles are how you want them, press the \"open\" button to finish the puzzle and collect your reward!"};
        	MyMightyDragon.showDragonDialog(message, PuzzleActivity.this, 0.0);
        	datadb.updateDragon(datadb.getRowId(data), "puzzle_explained", "1");
        }
        data.close();
        datadb.close();
    }
    //This is run when the activity is paused (ie when you access a different menu)
    @Override
    public void onPause() {
    	// continueMusic is false unless something sets it. With the default, leaving this screen
    	// always pauses the music.
    	if(!continueMusic){
			MusicPlayer.pause();
		}
        super.onPause();
        surfaceView.onPause();
        /*if the puzzle is not finished when it is paused and it came from an item in the inventory,
		 * then the puzzle state is saved back to the db so when the puzzle is restarted it will resume in the same state*/
        long rowId = getIntent().getLongExtra("itemRowId", -1);
		// A finished puzzle is not saved back. Only an unfinished puzzle that came from an
		// inventory item has its state written out.
		if(!puzzleRenderer.isFinished()){
			DBAdapter datadb = new DBAdapter(PuzzleActivity.this);
			datadb.open();
			try{
				/*if the puzzle is derived from an item in the inventory*/
				if(rowId != -1){
					/*make sure that the puzzle being played hasn't changed since the activity was started (for preventing weirdness)*/
					Cursor food = datadb.getFood(rowId);
					// The save goes ahead only while the stored row still holds the puzzle string
					// this activity started with or last saved. A changed or replaced item is never
					// overwritten with this grid.
					if(puzzleString.equals(datadb.getPuzzleData(food))){
						/*then save the puzzle state out to the db*/
						puzzleString = puzzleRenderer.getStringFromPuzzleGrid();
						datadb.updateSingleFood(rowId, "weapon_type", puzzleString);
					}
					food.close();
				}
			}catch(SQLException e){}
			
			/*close the food db*/
			datadb.close();
		}
	}
    //This is when the activity is resumed (restarted), either from the options menu or when the user selects
    //this app again from the application menu.
    @Override
    public void onResume() {
    	
		/*set the music*/
        DragonDBAdapter datadb = new DragonDBAdapter(PuzzleActivity.this);
		datadb.open();
		Cursor data = datadb.getAllDragons();
		if(data.moveToFirst()){
			/*the music is paused again when this activity pauses*/
			continueMusic = false;
			if(datadb.getSoundEnabled(data) == 1){
        		MusicPlayer.start(PuzzleActivity.this, 3, true);
        	}
		}
		data.close();
		datadb.close();
        super.onResume();
        surfaceView.onResume();
    }
    private class PuzzleSurfaceView extends GLSurfaceView {

        public PuzzleSurfaceView(Context context, Resources r, String puzzleData) {
            super(context);
            // setEGLConfigChooser has to be called before setRenderer. GLSurfaceView rejects a
            // config change once a renderer is set.
            setEGLConfigChooser(false);
            // This constructor assigns the activity's puzzleRenderer field. The surface view must
            // be built before onPause, the touch handler or the buttons read that field.
            puzzleRenderer = new PuzzleRenderer(r, context, handler, puzzleData);
            
            setRenderer(puzzleRenderer);
        }
        @Override
        public void onPause() {
            /*from the documentation: Also note that the onPause and onResume methods should be called on the renderer's
             *  associated GLSurfaceView when the activity pauses and resumes.
             */
            super.onPause();
        }
        @Override
        public void onResume() {
        	super.onResume();
        }
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            puzzleRenderer.onTouch(e);
            // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
            return true;
        }
        
    }
    private View.OnClickListener onHelp = new View.OnClickListener(){

		public void onClick(View v) {
			// Help and unlock only act while the renderer accepts touches.
			if(puzzleRenderer.isTouchable()){
				MyMightyDragon.showDragonDialog(new String[]{"To unlock the treasure chest and get the treasure inside, we have to solve this puzzle lock!", 
						"To do that, we need to move the puzzle tiles so they connect at least one element symbol at the edge of the puzzle to the keyhole in the center.",
						"To move a tile, touch one that is next to an empty space to move it into that space. Once at least one element is connected to the keyhole, press the open button in the lower right to complete the puzzle.",
						"Which elements you use to unlock the chest will determine the elements of the rewards you get, and the more element symbols you connect to the keyhole, the better the rewards will be!"}, 
						context, 0.0);
			}
			
		}
    	
    };
    
    private View.OnClickListener onUnlock = new View.OnClickListener(){

		public void onClick(View v) {
			/*tell the renderer to start unlocking the chest*/
			if(puzzleRenderer.isTouchable()){
				puzzleRenderer.setUnlocking(true);
			}
			
		}
    	
    };
    public void buildAndShowWinDialog(String[] generatedNames, int[] generatedQuantity, int[][] generatedElements, String[] generatedImages){
		/*get the item_row_id in case this puzzle came from an item in the inventory*/
    	long item_row_id = getIntent().getLongExtra("itemRowId", -1);
    	/*if the user is playing a puzzle from an item*/
    	if(item_row_id != -1){
    		/*remove the item from the inventory*/
    		FoodBank.deleteItem(item_row_id, this);
    	}
        winDialog = new Dialog(this, R.style.scrollDialog);
    	RelativeLayout winLayout = new RelativeLayout(this);
    	
		TextView title = new TextView(this);
		title.setText("Chest Unlocked!");
		title.setTextColor(Color.BLACK);
		title.setTextSize(20f);
		title.setTypeface(kingthingsTypeface);
		// The ids 1, 2 and 3 are needed only so the BELOW rules can chain the title, text, table
		// and button top to bottom.
		title.setId(1);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title.setLayoutParams(titleParams);
		winLayout.addView(title);
		TextView text = new TextView(this);
		String tempName = "You found these items inside:";
		text.setText(tempName);
		text.setTextColor(Color.BLACK);
		text.setTextSize(12f);
		text.setTypeface(kingthingsTypeface);
		text.setId(2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, title.getId());
		text.setLayoutParams(lp);  	
		winLayout.addView(text);
    	TableLayout itemTable = new TableLayout(this);
		itemTable.setId(3);
    	RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    tableParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tableParams.addRule(RelativeLayout.BELOW, text.getId());
    	itemTable.setLayoutParams(tableParams);
    	// generatedNames, generatedQuantity, generatedElements and generatedImages are parallel
    	// arrays indexed by i. Each generatedElements[i] needs at least three entries for the
    	// element icons.
    	for (int i = 0; i < generatedNames.length; i++) {
    		TableRow tableRow = new TableRow(this);
    		tableRow.setGravity(Gravity.CENTER_VERTICAL);
    		tableRow.setPadding(0, 5, 0, 5);
    		
    		TextView numberReceived = new TextView(this);
    		numberReceived.setText(generatedQuantity[i] + "x");
    		numberReceived.setTextColor(Color.BLACK);
    		numberReceived.setTextSize(30f);
    		ImageView itemPicture = new ImageView(this);
            
            itemPicture.setScaleType(ImageView.ScaleType.FIT_XY);  
            itemPicture.setAdjustViewBounds(true); 

            itemPicture.setLayoutParams(new TableRow.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())));
            
            int[] backgroundColor = DBAdapter.calculateItemBackgroundColor(generatedElements[i]);
            itemPicture.setBackgroundColor(Color.argb(255, backgroundColor[0], backgroundColor[1], backgroundColor[2]));
            // The image name is looked up as a drawable in this package.
            itemPicture.setImageResource(this.getResources().getIdentifier(generatedImages[i], "drawable", "com.sollerex.dragon"));
    		LinearLayout itemInfo = new LinearLayout(this);
            itemInfo.setOrientation(LinearLayout.VERTICAL);
            LinearLayout itemLayout = new LinearLayout(this);
            
            
    		ImageView[] elementIcon = new ImageView[3];
    		for(int j = 0; j < 3; j++){
    			elementIcon[j] = new ImageView(this); 
    			elementIcon[j].setScaleType(ImageView.ScaleType.FIT_XY);  
    			elementIcon[j].setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));

    			elementIcon[j].setImageResource(Element.getElementImageId(generatedElements[i][j]));
    		}
    		itemLayout.addView(elementIcon[0]);
    		itemLayout.addView(elementIcon[1]);
    		itemLayout.addView(elementIcon[2]);
    		TextView itemName = new TextView(this);
    		itemName.setText(generatedNames[i]);
    		itemName.setTextColor(Color.BLACK);
    		itemName.setTypeface(kingthingsTypeface);

    		itemInfo.addView(itemLayout);
    		itemInfo.addView(itemName);
    		tableRow.addView(numberReceived);
    		tableRow.addView(itemPicture);
    		tableRow.addView(itemInfo);
    		
    		itemTable.addView(tableRow);
    		
    		
    	}
    	winLayout.addView(itemTable);
    	
    	Button ok = new Button(this);
    	ok.setText("Done");
    	ok.setTypeface(kingthingsTypeface);
    	ok.setTextColor(Color.WHITE);
    	ok.setBackgroundResource(R.drawable.bronze_button);
		RelativeLayout.LayoutParams bt_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		bt_lp.addRule(RelativeLayout.BELOW, itemTable.getId());
		bt_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ok.setLayoutParams(bt_lp);
		ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				winDialog.dismiss();
			}
		
	});
		winDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			// Every dismissal, by Done or otherwise, returns RESULT_OK with tab 1 and closes the
			// puzzle.
			public void onDismiss(DialogInterface dialog) {
				/*return the user to the inventory screen*/
		        Intent i = new Intent();
		        i.putExtra("tab", 1);
		        ((Activity) context).setResult(Activity.RESULT_OK, i);  
		        ((Activity) context).finish();
			}
		});
    	winLayout.addView(ok);
    	winDialog.setContentView(winLayout);
    	winDialog.show();
		
	}
    public static void awardTreasureChest(int puzzleSize, Context context){
    	/*chest size naming*/
    	String chestSize;
    	String treasureChestIconNumber;
    	/*if size is invalid it sets to small*/
    	switch(puzzleSize){
    	case SMALL: chestSize = "Small"; treasureChestIconNumber = "5"; break;
    	case LARGE: chestSize = "Large"; treasureChestIconNumber = "7"; break;
    	// Forcing puzzleSize to 0 keeps the generated grid consistent with the "Small" name and
    	// icon.
    	default: chestSize = "Small"; treasureChestIconNumber = "5"; puzzleSize = 0; break;
    	}
    	
    	DBAdapter fooddb = new DBAdapter(context);
		fooddb.open();
		/*generate the random-number grid*/
		String itemWeaponType = generatePuzzleString(puzzleSize);
		/*insert the treasure chest item with its puzzle*/
		fooddb.insertFood(chestSize + " Treasure Chest", "6", "6", "6", "0", "0", "true", "0", "2", "treasure_icon_" + treasureChestIconNumber, "0", itemWeaponType, "0", "0", "0", "0");			
		fooddb.close();
    }
    /*this builds the string that is used to build the puzzle. Examines "size" in order to determine the size of the grid
     * and populates the grid with items in order to yield a random grid.*/
	public static final String generatePuzzleString(int size){
    	/*if size exceeds the actual number of different sizes*/
    	if(size < 0 || size > GRIDSIZE.length-1){
    		size = SMALL;
    	}
    	Random randomgenerator = new Random();
    	ArrayList<int[]> elementTileLocations = new ArrayList<int[]>();//keeps track of where the element tiles were placed so one can be picked later
    	/*puzzleGrid represents a grid with tile numbers in it*/
    	int[] gridDimensions = new int[]{GRIDSIZE[size], GRIDSIZE[size]};
    	int[][] puzzleGrid = (int[][]) Array.newInstance(int.class, gridDimensions); 
    	/*make every piece start out as an empty space*/
    	for(int i = 0; i < puzzleGrid.length; i++){
    		// Both axes use puzzleGrid.length, which holds only because the grid is square.
    		for(int j = 0; j < puzzleGrid.length; j++){
    			puzzleGrid[i][j] = EMPTY;
    		}
    	}
    	/*keyhole piece in the center*/
    	puzzleGrid[(puzzleGrid.length-1)/2][(puzzleGrid.length-1)/2] = KEYHOLE;
    	/*generate elements one at a time randomly along the perimeter*/
    	for(int i = 0; i < (size*2+1)*6; i++){
    		int x;
    		int y;
    		do{
    			if(randomgenerator.nextInt(2)==0){//if this is 0 then x is on the first or last row
	    			x = randomgenerator.nextInt(2)*(puzzleGrid.length-1);//so x = 0 or x = length-1
	        		y = randomgenerator.nextInt(puzzleGrid.length-2)+1;
    			}else{
    				x = randomgenerator.nextInt(puzzleGrid.length-2)+1;
    				y = randomgenerator.nextInt(2)*(puzzleGrid.length-1);//so y = 0 or y = length-1
    			}
    		}while(puzzleGrid[x][y] != EMPTY);
    		// With i%6, a size 0 grid gets one tile of each element and a size 1 grid gets three
    		// of each.
    		puzzleGrid[x][y] = i%6;//cycles through the elements 0-5, so there will be an equal number of tiles of each element
    		elementTileLocations.add(new int[]{x,y});//save the location for later
    	}
    	/*pick an element and check how far it is from the center*/
    	int pickedElement = randomgenerator.nextInt(elementTileLocations.size());
		// This is the distance from the picked edge tile to the centre on each axis. On a 7x7
		// grid, a tile at (0,2) gives 3 horizontal and 1 vertical piece.
		int horizontalPieces = Math.abs(elementTileLocations.get(pickedElement)[0]-((puzzleGrid.length-1)/2));
		int verticalPieces = Math.abs(elementTileLocations.get(pickedElement)[1]-((puzzleGrid.length-1)/2));
    	/*place enough straight pieces to bridge the distance along x*/
    	for(int i = 0; i < horizontalPieces; i++){
    		int x;
    		int y;
    		do{
            	// Placed pieces land in rows and columns 1 to length-3. For n = 7 that is a 4x4
            	// block minus the keyhole at (3,3), which leaves 15 cells. At most 5 straight
            	// pieces, 4 corners and the gap go there, so every do-while finds an EMPTY cell.
            	x = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
            	y = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
        	}while(puzzleGrid[x][y] != EMPTY);
        	puzzleGrid[x][y] = LEFTRIGHT;
    	}
    	/*place enough straight pieces to bridge the distance along y*/
    	for(int i = 0; i < verticalPieces; i++){
    		int x;
    		int y;
    		do{
            	x = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
            	y = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
        	}while(puzzleGrid[x][y] != EMPTY);
        	puzzleGrid[x][y] = UPDOWN;
    	}
    	/*place one of each corner piece*/
    	for(int i = 0; i < 4; i++){
    		int x;
    		int y;
    		do{
            	x = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
            	y = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
        	}while(puzzleGrid[x][y] != EMPTY);
        	// i = 0..3 gives LEFTUP, LEFTDOWN, RIGHTUP and RIGHTDOWN. This works only while those
        	// four constants stay consecutive.
        	puzzleGrid[x][y] = i+LEFTUP;
    	}
    	int x;
		int y;
		do{
        	x = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
        	y = randomgenerator.nextInt(puzzleGrid.length-3)+1;//from 1 to length-3
    	}while(puzzleGrid[x][y] != EMPTY);
    	puzzleGrid[x][y] = GAP;
    	/*to make sure every piece is there, just fill up whatever's empty*/
    	for(int i = 1; i < puzzleGrid.length-1; i++){
    		for(int j = 1; j < puzzleGrid.length-1; j++){
    			if(puzzleGrid[i][j] == EMPTY){
    				puzzleGrid[i][j] = MOVABLEPIECETYPES[randomgenerator.nextInt(MOVABLEPIECETYPES.length - 1)];
    			}
    		}
    	}
    	
    	/*add the size to the beginning of the string*/
        String puzzleString = size + SEP;
        for(int i = 0; i < puzzleGrid.length; i++){
        	for(int j = 0; j < puzzleGrid.length; j++){
        		/*add every number and a ";" separator to the puzzleString string*/
        		puzzleString += puzzleGrid[i][j] + SEP; 
        	}
        }
        // The string is the size, then every cell row by row (first index outer), then END, each
        // followed by SEP. A size 0 grid gives "0;" plus 49 cell values plus "99;".
        puzzleString += END + SEP;
		return puzzleString;
    }
}
