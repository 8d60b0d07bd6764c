/*
 * Runs one episode of play: the constructor builds a tile map for the chosen episode, scans it
 * once to turn marker tiles into sprites, spawn points and a door, and then calls update once.
 * Each frame, update advances the player, sprites and tile animations, then dispatches on the
 * integer phase: 8 intro, 1 play, 2 waiting on the door, 6 clear tally, 5 game over, 4 respawn
 * wipe and 7 pause menu. paint draws by the same phase. Through drawWipe it also sets wipeDone,
 * which update reads, so wipe progress relies on paint running between updates. update returns 1
 * when the episode is finished or quit, and 2 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen implements Screen
{
	private GameCanvas game;
	private TileMap map;
	private Point cursor;
	private Player player;
	private SpriteList helicopters;
	private SpriteList cameraGuys;
	private SpriteList enemies;
	private SpriteList particles;
	private SpriteList effects;
	private Door door;
	/**
	 * Current state number; update and paint both branch on it, and pausing saves it in
	 * pausedPhase.
	 */
	private int phase;
	/**
	 * Updates left before a crumbling tile under the player gives way; reloaded to 25 whenever the
	 * player is not standing still on tile 39.
	 */
	private int stayTicks;
	/**
	 * Tile column and row of the player's cursor on the previous update, used to detect leaving a
	 * crumbling tile and as the target of crumble.
	 */
	private int lastCol;
	private int lastRow;
	/**
	 * Fixed-point position where player.reset puts the player after a death; starts at the spawn
	 * and moves to each camera guy touched.
	 */
	private int checkpointX;
	private int checkpointY;
	/**
	 * Height in pixels of each black bar; 0 is fully open and half the screen height is fully
	 * closed.
	 */
	private int wipeOffset;
	/**
	 * Set by paint from drawWipe's result, true once the bars meet; update waits on it before
	 * leaving a closing wipe.
	 */
	private boolean wipeDone;
	private boolean dead;
	private boolean splashPlayed;
	private long stateStart;
	/**
	 * Incremented each time play starts or restarts, so it starts at -1 and the first entry into
	 * play makes it 0; it picks the camera guy reward.
	 */
	private int flagsTaken;
	private SelectMenu pauseMenu;
	private Image fearImage;
	private Image gutsImage;
	private SelectMenu introMenu;
	private int introPhase;
	/**
	 * Updates left to flash ACTION! after play starts.
	 */
	private int actionTimer;
	private int flagMessageTimer;
	private long clearTime;
	/**
	 * Total shown on the tally screen, eased toward the real sum a step each paint.
	 */
	private int displayedTotal;
	/**
	 * Singly linked spawn points the intro camera cycles through; dropped when the intro ends.
	 */
	private ListNode spawnList;
	private ListNode currentPoint;
	/**
	 * Clock time in ms when the intro camera jumps to the next spawn point.
	 */
	private long nextPointTime;
	private int introX;
	private int introY;
	/**
	 * Fixed-point amount added to introX each update so the intro camera drifts sideways.
	 */
	private int introStepX;
	private int introStepY;
	// HUD
	private byte[] timeDisplay;
	/**
	 * Clock time of the last counted tenth of a second; it moves by exactly 100 per tick so time
	 * lost to a slow frame is caught up on later updates.
	 */
	private long lastTick;
	/**
	 * Countdown digits kept separately so the display can be rewritten without division; they
	 * borrow from each other like a clock.
	 */
	private int tenthsDigit;
	private int secondsDigit;
	private int tensSecondsDigit;
	private int minutesDigit;
	private int tensMinutesDigit;
	/**
	 * Left x that centres the clock text on screen.
	 */
	private int hudX;
	/**
	 * Despite its name, the x coordinate where the door icon is drawn, 8 pixels right of the clock
	 * text.
	 */
	private int hudY;
	/**
	 * Remaining time in tenths of a second; paid out as the time bonus on clearing.
	 */
	private long timeLeft;
	private boolean hudReady;
	/**
	 * When the pause began, so the clock and hold timers can be shifted by its length on resume.
	 */
	private long pauseStart;
	private int pausedPhase;
	
	// animation tiles and sequences
	public final static byte[] bounceFrames = { 29, 30 };
	/**
	 * Each frames array pairs index by index with the delays array that follows it, so the two
	 * must keep the same length.
	 */
	public final static byte[] bounceDelays = { 10, 30 };
	public final static byte[] waterFrames = { 13, 14, 15, 14 };
	public final static byte[] waterDelays = { 10, 10, 10, 10 };
	public final static byte[] crocWaterFrames = { 13, 14 };
	public final static byte[] crocWaterDelays = { 9, 11 };
	public final static byte[] hazardFrames = { 45, 46, 47, 46, 47, 46 };
	public final static byte[] hazardDelays = { 7, 6, 7, 9, 8, 5 };
	public final static byte[] gutsLeftFrames = { 53, 55, 11, 55 };
	public final static byte[] gutsLeftDelays = { 7, 13, 11, 10 };
	public final static byte[] gutsRightFrames = { 54, 56, 12, 56 };
	public final static byte[] gutsRightDelays = { 7, 13, 11, 10 };
	public final static byte[] cash1000Frames = { 57, 58, 59 };
	public final static byte[] cash1000Delays = { 19, 21, 22 };
	public final static byte[] cash250Frames = { 48, 49, 50 };
	public final static byte[] cash250Delays = { 18, 23, 20 };
	/**
	 * One-frame sequence for the flash shown when a pickup tile is collected.
	 */
	public final static int[] flashFrames = { 0 };
	public final static int[] flashDurations = { 10 };
	
	public PlayScreen(GameCanvas game)
	{
    	this.game = game;
    	// Font clip is widened here; paint widens it again before drawing the GAME OVER and PRESS
    	// BUTTON texts.
    	ScreenManager.font.setClipRect(0, 0, 1000, 100);
    	
    	// retrieve parameters from episode string
    	map = new TileMap(MainMenu.episodes[ScreenManager.episode][1], MainMenu.episodes[ScreenManager.episode][2], 
    			16, 16, GameCanvas.screenWidth, GameCanvas.screenHeight);
    	// Filled by player.tileTouched and player.tileAt with pixel coordinates of the tile in
    	// question.
    	cursor = new Point();

    	helicopters = new SpriteList(game);
    	cameraGuys = new SpriteList(game);
    	enemies = new SpriteList(game);
    	particles = new SpriteList(game);
    	effects = new SpriteList(game);

    	// add any animation sequences
    	map.addAnimation(71, bounceFrames, bounceDelays);
    	// Tile numbers given sequences here are the same numbers updatePlaying tests for: 71
    	// bounce, 68 and 69 water, 67 hazard, 78 and 79 guts, 76 and 77 cash.
    	map.addAnimation(68, waterFrames, waterDelays);
    	map.addAnimation(69, crocWaterFrames, crocWaterDelays);
    	map.addAnimation(67, hazardFrames, hazardDelays);
    	map.addAnimation(78, gutsLeftFrames, gutsLeftDelays);
    	map.addAnimation(79, gutsRightFrames, gutsRightDelays);
    	map.addAnimation(76, cash1000Frames, cash1000Delays);
    	map.addAnimation(77, cash250Frames, cash250Delays);
    	
    	// declare background and clear color
    	map.setClearColor(MainMenu.colors[ScreenManager.episode]);
    	// loop through and create everything
    	player = new Player(game, effects);
    	player.init();
    	gameOverSound = game.loadSound("/gameover.bin");
    	levelDoneSound = game.loadSound("/leveldone.bin");
    	pickupSound = game.loadSound("/pickup.bin");
    	// Single pass over every tile turns marker tiles into objects and clears the marker, so
    	// they never reach rendering or collision.
    	for (int row = 0; row < map.mapHeight; ++row)
    	{
    		for (int col = 0; col < map.mapWidth; ++col)
    		{
    			// position here
    			int worldX = col * map.tileWidth;
    			int worldY = row * map.tileHeight;
    			// detect special tiles
    			// player start
    			if (map.tiles[row][col] == 80)
    			{
    				// Only one of the start tile and the exit tile positions the player, chosen by
    				// ScreenManager.paused, so scan order between them does not matter.
    				if ( ! ScreenManager.paused)
    				{
    					player.x = FixedMath.toFixed(worldX - 8);
    					player.y = FixedMath.toFixed(worldY - 1);
    				}	
    				// erase map tile
    				map.tiles[row][col] = 0;
    			}
    			// helicopter in flight
    			else if (map.tiles[row][col] == 81)
    			{
    				helicopters.add(new Helicopter(worldX, worldY));
    				map.tiles[row][col] = 0;
    			}
    			// exit
    			else if (map.tiles[row][col] == 83)
    			{
    				door = new Door(worldX, worldY, player);
    				// erase map tile
    				map.tiles[row][col] = 0;
    				// reposition the player
    				if (ScreenManager.paused)
    				{
    					player.x = FixedMath.toFixed(worldX - 16);
    					player.y = FixedMath.toFixed(worldY - 10);
    				}
    			}
    			// dog
    			else if (map.tiles[row][col] == 70)
    			{
    				enemies.add(new BadDog(worldX, worldY));
    				// erase map tile
    				map.tiles[row][col] = 0;
    			}
    			// crocodile
    			else if (map.tiles[row][col] == 65)
    			{
    				// Each croc gets a random value from 0 to 127, and its tile becomes 69, the
    				// croc water animation, rather than being cleared.
    				enemies.add(new Croc(worldX, worldY, game.nextRandom() & 0x7F, effects));
    				// replace map tile
    				map.tiles[row][col] = 69;
    			}
    			// scorpion
    			else if (map.tiles[row][col] == 64)
    			{
    				enemies.add(new Scorpion(worldX, worldY));
    				// erase map tile
    				map.tiles[row][col] = 0;
    			}
    			// camera man
    			else if (map.tiles[row][col] == 82)
    			{
    				cameraGuys.add(new CameraGuy(worldX, worldY, player));
    				// erase map tile
    				map.tiles[row][col] = 0;
    			}
    			// spawn point
    			else if (map.tiles[row][col] == 66)
    			{
    				// offset so the point ends up in the middle of the screen
    				ListNode spawnPoint = new ListNode();
    				// Nodes are pushed on the front, so the list ends up in reverse scan order.
    				spawnPoint.next = spawnList;
    				spawnPoint.xPos = FixedMath.toFixed(worldX - (GameCanvas.screenWidth / 2));
    				spawnPoint.yPos = FixedMath.toFixed(worldY - (GameCanvas.screenHeight / 2));
    				spawnList = spawnPoint;
    				// erase map tile
    				map.tiles[row][col] = 0;
    			}
    		}
    	}    	
    	// reset some variables
    	stayTicks = 0;
    	lastCol = 0;
    	lastRow = 0;
    	// Until a camera guy is touched, respawning returns to the starting position.
    	checkpointX = player.x;
    	checkpointY = player.y;
    	flagsTaken = -1;
    	// start with the wipe closed
    	wipeOffset = GameCanvas.screenHeight >> 1;
    	dead = false;
    	// split lines so they fit nicely on screen
		String[] lines = ScreenManager.font.wrapText(MainMenu.episodes[ScreenManager.episode][3],
				GameCanvas.screenWidth * 80 / 100);
    	// Intro text was wrapped to 80% of the screen width and is shown in a box from 10% down,
    	// 66% tall.
    	introMenu = new SelectMenu(0, GameCanvas.screenHeight * 10 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 66 / 100,
    			lines, false);
    	introPhase = 1;
    	// set timer to immediate
    	nextPointTime = System.currentTimeMillis() - 1;
    	// create at least one node just in case
    	if (spawnList == null)
    	{
    		// Fallback node at the map origin keeps updateIntro's list walk from meeting a null
    		// list when the map has no spawn tiles.
    		spawnList = new ListNode();
    		spawnList.xPos = 0;
    		spawnList.yPos = 0;
    		spawnList.next = null;
    	}
    	currentPoint = spawnList;
    	phase = 8;
    	// extend player x boundary fully
    	player.maxX = FixedMath.toFixed((map.mapWidth * map.tileWidth) - 32 - 1);
    	splashPlayed = false;
    	
    	// try and load up resources now
    	fearImage = ImageCache.load("/FF_FEAR.png", false);
    	gutsImage = ImageCache.load("/FF_GUTS.png", false);
    	ImageCache.load("/FF_Splashes.png", false);
    	ImageCache.load("/FF_Flash.png", false);
    	// run a first update
    	update();
        timeDisplay = new byte[] { '0', '0', ':', '0', '0', '.', '0' };
        // Cleared again after the first update so the next real update resyncs the frame timer.
        hudReady = false;		
    	// Field 4 of the episode entry holds five digits, tens of minutes first. For example
    	// "01305" gives tens-min 0, min 1, tens-sec 3, sec 0, tenths 5, so timeLeft = 5 + 0 + 300
    	// + 600 + 0 = 905 tenths, shown 01:30.5.
    	tenthsDigit = MainMenu.episodes[ScreenManager.episode][4].charAt(4) - '0';
    	secondsDigit = MainMenu.episodes[ScreenManager.episode][4].charAt(3) - '0';
    	tensSecondsDigit = MainMenu.episodes[ScreenManager.episode][4].charAt(2) - '0';
    	minutesDigit = MainMenu.episodes[ScreenManager.episode][4].charAt(1) - '0';
    	tensMinutesDigit = MainMenu.episodes[ScreenManager.episode][4].charAt(0) - '0';
    	timeLeft = tenthsDigit + (secondsDigit * 10) + (tensSecondsDigit * 100) + (minutesDigit * 600) + (tensMinutesDigit * 6000);
    	// Both positions come from the width of the seven-character clock text.
    	hudX = (GameCanvas.screenWidth / 2) - (ScreenManager.font.textWidth(new String(timeDisplay)) / 2);
    	hudY = hudX + ScreenManager.font.textWidth(new String(timeDisplay)) + 8;
	}
	
	/**
	 * Drops the crumbling tile at lastCol/lastRow, while col and row only place the particles. It
	 * then scans left until tile 38 or an empty tile and right until tile 40 or an empty tile; on
	 * reaching an empty tile it clears everything between. Example: row 0,39,39,39,0 with lastCol
	 * 2 clears columns 1 and 3 too. The scans rely on such a tile before the row's edge, and
	 * lastRow must be at least 1 for the spray check above.
	 */
	private void crumble(int col, int row, int particleMode)
	{
		// the crumbling tile falls
		map.tiles[lastRow][lastCol] = 0;
		// remove any spray
		if (map.tiles[lastRow - 1][lastCol] == 67)
			map.tiles[lastRow - 1][lastCol] = 0;
		// add a splash of white too
		particles.add(new Particles(FixedMath.toFixed(col * map.tileWidth), 
				FixedMath.toFixed(row * map.tileHeight), 
					map.tileWidth, map.tileHeight, 20, 0xCCD7E6, particleMode));
		// look left
		for (int space = lastCol - 1; ; --space)
		{
			// Tile 38 ends the run on the left, so nothing is cleared on that side.
			if (map.tiles[lastRow][space] == 38)
			{
				// can't fill
				break;
			}
			else if (map.tiles[lastRow][space] == 0)
			{
				// can fill until last spot
				for (int fill = space + 1; fill < lastCol; ++fill)
				{
					map.tiles[lastRow][fill] = 0;
					// remove any spray
					if (map.tiles[lastRow - 1][fill] == 67)
						map.tiles[lastRow - 1][fill] = 0;
					// add a splash of white too
					particles.add(new Particles(FixedMath.toFixed(fill * map.tileWidth), 
							FixedMath.toFixed(row * map.tileHeight), 
								map.tileWidth, map.tileHeight, 4, 0xCCD7E6, 1));
				}
				break;
			}
		}
		// look right
		for (int space = lastCol + 1; ; ++space)
		{
			// Tile 40 plays the same part on the right side.
			if (map.tiles[lastRow][space] == 40)
			{
				// can't fill
				break;
			}
			else if (map.tiles[lastRow][space] == 0)
			{
				// can fill until last spot
				for (int fill = space - 1; fill > lastCol; --fill)
				{
					map.tiles[lastRow][fill] = 0;
					// remove any spray
					if (map.tiles[lastRow - 1][fill] == 67)
						map.tiles[lastRow - 1][fill] = 0;
					// add a splash of white too
					particles.add(new Particles(FixedMath.toFixed(fill * map.tileWidth), 
							FixedMath.toFixed(row * map.tileHeight), 
								map.tileWidth, map.tileHeight, 4, 0xCCD7E6, 1));
				}
				break;
			}
		}
	}
	
	/**
	 * One play tick: sprite overlaps, door, tile pickups and hazards, crumbling floor, clock, and
	 * finally the out-of-guts check that can leave play.
	 */
	private void updatePlaying()
	{
		// check for pick-ups
		Helicopter heli = (Helicopter) helicopters.findHit(player.bounds);
		if (heli != null)
		{
			player.ride(heli);
		}
		// check enemies
		Sprite enemy = enemies.findHit(player.bounds);
		// Only one enemy overlap is found per update, so guts drop by at most 2 per update from
		// enemies.
		if (enemy != null)
		{
			// hitting a scorpion hurts less
			if (enemy instanceof Scorpion)
				player.addGuts(-1);
			else
				player.addGuts(-2);
		}		
		// camera guys
		CameraGuy guy = (CameraGuy) cameraGuys.findHit(player.bounds);
		if (guy != null)
		{
			// points
			if ( ! guy.filmed)
			{
				// Reward falls with each restart: 10000 on the first attempt, then 5000, 1000 and
				// 250 from the fourth attempt on.
				int points;
				if (flagsTaken == 0)
					points = 10000;
				else if (flagsTaken == 1)
					points = 5000;
				else if (flagsTaken == 2)
					points = 1000;
				else
					points = 250;
				game.playSound(pickupSound, 1);
				// show amount
				String label = "$ " + points;
				effects.add(new ScrollingText(FixedMath.toInt(guy.worldX + (guy.width / 2)) - (ScreenManager.font.textWidth(label) / 2), 
						FixedMath.toInt(guy.worldY), label));
				// show take number
				String takeLabel = "TAKE " + (flagsTaken + 1);
				effects.add(new ScrollingText(FixedMath.toInt(guy.worldX + (guy.width / 2)) - (ScreenManager.font.textWidth(takeLabel) / 2), 
						FixedMath.toInt(guy.worldY) - 16, takeLabel));
				player.addScore(points);		
				player.addGuts(32);
				// Marks the guy so the reward is paid once, while the checkpoint below still
				// updates on every overlap.
				guy.filmed = true;
			}
			// set a new checkpoint
			checkpointX = guy.worldX + guy.width;
			// Checkpoint is the guy's right edge and 32 pixels above him.
			checkpointY = guy.worldY - FixedMath.toFixed(32);
		}
		// check exit
		if ((door != null) && (door.overlaps(player.bounds)))
		{
			// only an open door lets us through
			if (door.state == 1)
			{
				// Door state 2 hands over to phase 2, which waits for door.isOpen; the current
				// total is kept so the tally counts up from it.
				game.playSound(levelDoneSound, 1);
				door.state = 2;
				displayedTotal = ScreenManager.score;
				phase = 2;
			}
		}
		// check collisions against blocks
		int tile = player.tileTouched(map, cursor);
		// Only one touched tile is handled per update, and the branch order fixes which one.
		if (tile == 67)
		{
			// hazard
			player.addGuts(-1);
		}
		else if (tile == 76)
		{
			effects.add(new Animation(cursor.x, cursor.y, "/FF_Flash.png", 19, 19, flashFrames, flashDurations, false));
			effects.add(new ScrollingText(cursor.x + (map.tileWidth / 2) - (ScreenManager.font.textWidth("$ 1000") / 2), cursor.y, "$ 1000"));
			// Collected tiles are cleared in the map so they cannot be taken twice.
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth] = 0;
			player.addScore(1000);
			game.playSound(pickupSound, 1);
		}
		else if (tile == 77)
		{
			effects.add(new Animation(cursor.x, cursor.y, "/FF_Flash.png", 19, 19, flashFrames, flashDurations, false));
			effects.add(new ScrollingText(cursor.x + (map.tileWidth / 2) - (ScreenManager.font.textWidth("$ 250") / 2), cursor.y, "$ 250"));
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth] = 0;
			player.addScore(250);
			game.playSound(pickupSound, 1);
		}
		else if (tile == 60)
		{
			effects.add(new Animation(cursor.x, cursor.y, "/FF_Flash.png", 19, 19, flashFrames, flashDurations, false));
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth] = 0;
			effects.add(new ScrollingText(cursor.x + (map.tileWidth / 2) - (ScreenManager.font.textWidth("$ 5000") / 2), cursor.y, "$ 5000"));
			// The flag is what opens the door; without it, tile 60 just pays out.
			if (door != null)
				door.setState(1);
			player.addScore(5000);
			game.playSound(pickupSound, 1);
			// The flag message shows for 180 updates.
			flagMessageTimer = 3 * 60;
		}
		else if (tile == 78)
		{
			effects.add(new Animation(cursor.x, cursor.y, "/FF_Flash.png", 19, 19, flashFrames, flashDurations, false));
			// Guts pickups span two tiles: 78 is the left half, so its right neighbour is also
			// replaced, and 79 is the right half, so its left neighbour is.
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth] = 27;
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth + 1] = 28;
			effects.add(new ScrollingText(cursor.x + (map.tileWidth / 2) - (ScreenManager.font.textWidth("$ 100") / 2), cursor.y, "$ 100"));
			player.addScore(100);
			player.addGuts(8 * 8);
			game.playSound(pickupSound, 1);
		}
		else if (tile == 79)
		{
			effects.add(new Animation(cursor.x, cursor.y, "/FF_Flash.png", 19, 19, flashFrames, flashDurations, false));
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth] = 28;
			map.tiles[cursor.y / map.tileHeight][cursor.x / map.tileWidth - 1] = 27;
			effects.add(new ScrollingText(cursor.x + (map.tileWidth / 2) - (ScreenManager.font.textWidth("$ 100") / 2), cursor.y, "$ 100"));
			player.addScore(100);
			player.addGuts(8 * 8);
			game.playSound(pickupSound, 1);
		}
		else if ((tile == 68) || (tile == 69))
		{
			// draw splash if not played
			if ( ! splashPlayed)
			{
				splashPlayed = true;
				int[] frames = { 0, 1, 2 };
				int[] durations = { 15, 10, 10 };
				effects.add(new Animation(lastCol * map.tileWidth, (lastRow * map.tileHeight) - 12, "/FF_Splashes.png", 16, 7, frames, durations, false));			
			}
		}
		else if (tile == 31)
		{
			// drains all guts
			player.addGuts(-1000);
		}
		else
		{
			// no splash
			splashPlayed = false;
		}
		// check the crumbling floor
		int here = player.tileAt(map, cursor);
		// make sure we are not over same tile
		int col = cursor.x / map.tileWidth;
		int row = cursor.y / map.tileHeight;
		// Stepping off a crumbling tile drops it at once, using the stored lastCol/lastRow.
		if (((lastCol != col) || (lastRow != row)) && (map.tiles[lastRow][lastCol] == 39))
		{
			crumble(col, row, 1);
		}
		// only crumble when standing on the crumbling floor
		if (here == 39)
		{
			// make sure not crossing a tile boundary
			if ((col == lastCol) && (row == lastRow))
			{
				// Post-decrement: entering a tile sets 25, so the tile gives way on the 26th
				// update spent on it.
				if (stayTicks-- <= 0)
				{
					// the tiles crumble away
					crumble(col, row, 2);
				}
			}
			else
			{
				// just reset the number of ticks
				stayTicks = 25;
			}
		}
		else if (here == 71)
		{
			// bomb through
			map.tiles[row][col - 1] = 41;
			map.tiles[row][col] = 42;
			map.tiles[row][col + 1] = 43;
			// Fixed-point upward speed; flipping the horizontal speed makes the player bounce back
			// off the tile.
			player.verticalSpeed = -294912;
			player.horizontalSpeed = -player.horizontalSpeed;
			player.grounded = false;
			player.addGuts(-30);
			// add particles as well
			Particles dust = new Particles(FixedMath.toFixed(cursor.x), FixedMath.toFixed(cursor.y), 
					map.tileWidth, map.tileHeight, 40, 0xFFC83C, 2);
			particles.add(dust);
			game.playSound(pickupSound, 1);
		}
		else
		{
			// reset the number of ticks
			stayTicks = 25;
		}
		// Stored only after all checks above so next update compares against this position.
		lastCol = cursor.x / map.tileWidth;
		lastRow = cursor.y / map.tileHeight;
		// run the clock if applicable
		if (((System.currentTimeMillis() - lastTick) >= 100) && (timeLeft > 0))
		{
			lastTick += 100;
			--tenthsDigit;
			--timeLeft;
			if (tenthsDigit < 0)
			{
				tenthsDigit = 9;
				--secondsDigit;
				if (secondsDigit < 0)
				{
					secondsDigit = 9;
					--tensSecondsDigit;
					if (tensSecondsDigit < 0)
					{
						// Tens of seconds wrap to 5, making the display base 60; for example
						// 01:00.0 ticks to 00:59.9.
						tensSecondsDigit = 5;
						--minutesDigit;
						if (minutesDigit < 0)
						{
							minutesDigit = 9;
							--tensMinutesDigit;
						}
					}
				}
			}
		}
		// Positions 2 and 5 keep the ':' and '.' characters.
		timeDisplay[6] = (byte) (tenthsDigit + '0');
		timeDisplay[4] = (byte) (secondsDigit + '0');
		timeDisplay[3] = (byte) (tensSecondsDigit + '0');
		timeDisplay[1] = (byte) (minutesDigit + '0');
		timeDisplay[0] = (byte) (tensMinutesDigit + '0');
		// out of guts
		if (player.guts <= 0)
		{
			// do game over stuff
			game.playSound(gameOverSound, 1);
			--player.takes;
			// Wipe restarts at open so the closing wipe runs from the top.
			wipeOffset = 0;
			wipeDone = false;
			dead = true;
			// Losing the last take goes to game over; otherwise phase 4 respawns at the
			// checkpoint.
			if (player.takes < 0)
			{
				// start timer
				stateStart = System.currentTimeMillis();
				phase = 5;
			}
			else
			{
				phase = 4;
			}
		}
	}
	
	/**
	 * Returns 2 while the menu is open or on resume, and 1 after quitting, which also sets episode
	 * to -1.
	 */
	private int updatePauseMenu()
	{
		int result = 2;
		pauseMenu.updateMenu();
		if (pauseMenu.isSettled())
		{
			if (pauseMenu.selected == 0)
			{
				long pauseLength = System.currentTimeMillis() - pauseStart;
				// Moving both timers forward by the pause length keeps time spent paused out of
				// the clock and the 10-second hold.
				lastTick += pauseLength;
				stateStart += pauseLength;
				phase = pausedPhase;
			}
			else
			{
				ScreenManager.episode = -1;
				result = 1;
			}
			// Cleared on either choice so the next pause builds a fresh menu.
			pauseMenu = null;
		}
		return result;
	}
	
	/**
	 * Stage 1 shows the intro text while the camera drifts between spawn points; after a button,
	 * stage 2 closes the wipe and then switches to phase 4 with dead false, which opens the wipe
	 * and starts play.
	 */
	public final void updateIntro()
	{
		if (introPhase == 1)
		{
			introMenu.updateMenu();
			// also wipe off on first spin
			if (wipeOffset > 0)
				wipeOffset -= 2;
			if ((System.currentTimeMillis() - nextPointTime) >= 0)
			{
				// Next jump comes 5 to just under 13 seconds later, measured from the previous
				// target time rather than now.
				nextPointTime += (5000 + (game.nextRandom() & 0xFFFF) % 8000);
				currentPoint = currentPoint.next;
				if (currentPoint == null)
					currentPoint = spawnList;
				introX = currentPoint.xPos;
				introY = currentPoint.yPos;
				// Fixed-point drift per update; with a non-negative random value the multiplier is
				// between 16 and 31.
				introStepX = 1638 * ((game.nextRandom() % 16) + 16);
				introStepY = 0;
			}
			introX += introStepX;
			introY += introStepY;
			// any button on trigger
			if ((game.keysPressed & 0x20) != 0)
			{
				// Dropping the menu also stops paint from drawing the intro text.
				introMenu = null;
				spawnList = null;
				introPhase++;
			}
		}
		else
		{
			if ( ! wipeDone)
				wipeOffset += 3;
			else
				phase = 4;
		}			
	}
	
	/**
	 * Shared steps run in every phase (tile animations, and sprites except while paused), then the
	 * per-phase handler decides the return value.
	 */
	public final int update()
	{
		// make sure frame timer in sync if HUD just appeared
		if ( ! hudReady)
		{
			// Done once each time hudReady is cleared, after construction and on each restart of
			// play.
			game.resetFrameTimer();
			hudReady = true;
		}
		// input fed through to player
		if ((phase != 2) && (phase != 7) && (phase != 8))
			player.update(map, phase == 1);
		map.tickAnimations();
		// sprites are not updated while paused
		if (phase != 7)
		{
			helicopters.updateAll(map);
			if (door != null)
				door.update(map);
			cameraGuys.updateAll(map);
			enemies.updateAll(map);
			particles.updateAll(map);
			effects.updateAll(map);
		}
		// count down action
		if (actionTimer > 0)
			--actionTimer;
		if (flagMessageTimer > 0)
			--flagMessageTimer;
		// update camera
		if (player.guts > 0)
		{
			// during the intro focus on the current spawn point
			if (phase == 8)
				map.setOffset(introX, introY);
			else
			{
				// make our little camera sway
				map.setOffset(player.x + FixedMath.toFixed(16) - FixedMath.toFixed(GameCanvas.screenWidth >> 1),
						(player.y + FixedMath.toFixed(16) - FixedMath.toFixed(GameCanvas.screenHeight >> 1))
										+ FixedMath.toFixed(player.swayOffset));
			}
			if (phase != 7)
			{
				// pause functionality
				if (((game.keysPressed & 0x300) != 0) || game.paused)
				{
					pauseStart = System.currentTimeMillis();
					pauseMenu = new SelectMenu(0, GameCanvas.screenHeight * 20 / 100, GameCanvas.screenWidth, GameCanvas.screenHeight * 60 / 100, 
							menuItems, true);
					pausedPhase = phase;
					phase = 7;
				}	
			}
		}
		if (phase == 1)
			updatePlaying();
		else if (phase == 8)
			updateIntro();
		else if (phase == 7)
		{
			// pause it
			return updatePauseMenu();
		}
		else if (phase == 2)
		{
			// wait for the door
			if (door.isOpen())
			{
				// start timing and set phase
				clearTime = System.currentTimeMillis();
				stateStart = System.currentTimeMillis();
				phase = 6;	
			}
		}
		else if ((phase == 6) || (phase == 5))
		{
			// Closes one pixel per update; wipeDone comes from paint, so without paint calls this
			// phase never ends.
			if ( ! wipeDone)
				++wipeOffset;
			else
			{
				// hold for 10 seconds or until a button is pressed
				if (((System.currentTimeMillis() - stateStart) >= 10000) || ((game.keysPressed & 0x20) != 0))
				{
					ScreenManager.takes = player.takes;
					// newScore = score + cash + 500 * takes + guts bonus + time left
					if (phase == 6)
						ScreenManager.score += (player.score + (player.takes * 500) + ((player.guts * 500) / 256) + timeLeft);
					return 1;
				}
			}
		}
		else if (phase == 4)
		{
			// respawn
			if (dead)
			{
				if ( ! wipeDone)
					wipeOffset += 2;
				else
				{
					// bring it back up
					player.reset(checkpointX, checkpointY);
					dead = false;					
				}
			}
			else
			{
				wipeOffset -= 3;
				if (wipeOffset < 0)
				{
					// once more unto the breach
					actionTimer = 2 * 60;
					hudReady = false;
					// Restarting lastTick here keeps the wipe's time off the clock.
					lastTick = System.currentTimeMillis();
					phase = 1;
					++flagsTaken;
				}
			}
		}
		return 2;
	}

	/**
	 * Draws black bars of the given height from top and bottom with a slanted hatch and a line
	 * along each inner edge. The flag picks darker grey strokes when true and lighter ones when
	 * false. Returns true once the bars cover the screen.
	 */
	public final static boolean drawWipe(Graphics g, int offset, boolean notPaused)
	{		
		// can't hide behind more than half the screen at once
		int totalOffset = offset;
		// Example: screen height 208 caps the bars at 104, and 104 or more returns true.
		if (totalOffset > (GameCanvas.screenHeight >> 1))
			totalOffset = (GameCanvas.screenHeight >> 1);
		// wipe mechanism
		g.setClip(0, 0, 1000, 1000);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.screenWidth, totalOffset);
		g.fillRect(0, GameCanvas.screenHeight - totalOffset, GameCanvas.screenWidth, totalOffset);
		if (notPaused)
			g.setColor(0x7F7F7F);
		else
			g.setColor(0xFFFFFF);
		// Hatch lines drop diffY pixels across each diffX step, along the bottom of the top bar
		// and the top of the bottom bar.
		for (int x = 0, diffX = GameCanvas.screenWidth / 17, diffY = GameCanvas.screenHeight / 20; x < GameCanvas.screenWidth; x += diffX)
		{
			for (int ix = 0; ix < diffX; ++ix)
			{
				// rotate
				g.drawLine(x, totalOffset - diffY, x + diffX, totalOffset);
				g.drawLine(x + diffX, GameCanvas.screenHeight - totalOffset, x, GameCanvas.screenHeight - totalOffset + diffY);											
				++x;
			}
		}
		if (notPaused)
			g.setColor(0x404040);
		else
			g.setColor(0x808080);
		g.drawLine(0, totalOffset, GameCanvas.screenWidth, totalOffset);
		g.drawLine(0, GameCanvas.screenHeight - totalOffset, GameCanvas.screenWidth, GameCanvas.screenHeight - totalOffset);
		return (totalOffset >= (GameCanvas.screenHeight >> 1));
	}
	
	/**
	 * Draws the map and sprites in every phase, then the phase overlay; the player is drawn only
	 * in phases 1 and 4.
	 */
	public final void paint(Graphics g)
	{
		map.render(g, 0, 0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		helicopters.drawAll(g);
		cameraGuys.drawAll(g);
		if (door != null)
			door.paint(g);
		enemies.drawAll(g);
		particles.drawAll(g);
		effects.drawAll(g);
		if (phase == 1)
		{
			player.draw(g);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(fearImage, GameCanvas.screenWidth * 5 / 100, 14, Graphics.LEFT | Graphics.TOP);
			g.drawImage(gutsImage, GameCanvas.screenWidth * 95 / 100, 14, Graphics.RIGHT | Graphics.TOP);
			// countdown
			if ((timeLeft > 100) || (timeLeft == 0) || ((game.frameCount >> 3) & 1) != 0)
				ScreenManager.font.drawBytes(g, timeDisplay, hudX, 14);
			// FF-ACTION!
			if ((actionTimer > 0) && (((game.frameCount >> 4) & 1) != 0))
			{
				ScreenManager.font.drawString(g, "ACTION!", 
						(GameCanvas.screenWidth / 2) - (ScreenManager.font.textWidth("ACTION!") / 2),
							GameCanvas.screenHeight / 4);	
			}
			if ((flagMessageTimer > 0) && (((game.frameCount >> 4) & 1) != 0))
			{
				ScreenManager.font.drawString(g, "FLAG SNAGGED!", (GameCanvas.screenWidth / 2) - (ScreenManager.font.textWidth("FLAG SNAGGED!") / 2),
						(GameCanvas.screenHeight / 4));
			}
			// door state icon, blinking when open
			if (door.state == 1)
			{
				if ((game.frameCount & 0x10) != 0)
					ScreenManager.font.drawChar(g, (char) 1, hudY, 11, false);
				else
					ScreenManager.font.drawChar(g, (char) 2, hudY, 11, false);
			}
			else
				ScreenManager.font.drawChar(g, (char) 2, hudY, 11, false);
		}
		else if ((phase == 6) || (phase == 2))
		{
			if (phase == 6)
				wipeDone = drawWipe(g, wipeOffset, true);
			String title = "EPISODE COMPLETED!";
			// The next-to-last episode entry counts as the final level for the title.
			if (ScreenManager.episode == (MainMenu.episodes.length - 2))
				title = "GAME COMPLETED!";
			int cursorY = GameCanvas.screenHeight * 10 / 100;
			if (((game.frameCount >> 4) & 1) != 0)
				ScreenManager.font.drawString(g, title, GameCanvas.screenWidth / 2 - (ScreenManager.font.textWidth(title) / 2), cursorY);
			if (phase == 6)
			{
				cursorY += (ScreenManager.font.getLineHeight() * 2);
				long currentTime = System.currentTimeMillis();
				// Target total is rebuilt each paint from the parts shown so far, so it grows as
				// each bonus line appears.
				int scoreToGo = ScreenManager.score;
				String temp = "CASH: $" + player.score;
				ScreenManager.font.drawString(g, temp, GameCanvas.screenWidth / 2 - (ScreenManager.font.textWidth(temp) / 2), cursorY);
				scoreToGo += player.score;
				cursorY += ScreenManager.font.getLineHeight();
				if ((currentTime - clearTime) > 2000)
				{
					temp = "GUTS BONUS: $" + ((player.guts * 1000) / 256);
					ScreenManager.font.drawString(g, temp, GameCanvas.screenWidth / 2 - (ScreenManager.font.textWidth(temp) / 2), cursorY);
					// Added here are 500 per take plus guts * 500 / 256, the same terms update
					// adds on leaving.
					scoreToGo += (player.takes * 500) + ((player.guts * 500) / 256);
				}
				cursorY += ScreenManager.font.getLineHeight();
				if ((currentTime - clearTime) > 3000)
				{
					temp = "TIME BONUS: $" + timeLeft;
					ScreenManager.font.drawString(g, temp, GameCanvas.screenWidth / 2 - (ScreenManager.font.textWidth(temp) / 2), cursorY);
					scoreToGo += timeLeft;
				}
				// total
				cursorY = GameCanvas.screenHeight - (ScreenManager.font.getLineHeight() * 2);
				// Text is built before the step below, so it shows the previous paint's value.
				temp = "TOTAL: $" + displayedTotal;
				// dynamic scoreboard
				int diff = scoreToGo - displayedTotal;
				// Moves an eighth of the gap per paint and snaps once the gap is 0 to 7. Example:
				// 1000 toward 2000 becomes 1125.
				if ((diff >> 3) != 0)
					displayedTotal += (diff >> 3);
				else
					displayedTotal = scoreToGo;
				ScreenManager.font.drawString(g, temp, GameCanvas.screenWidth / 2 - (ScreenManager.font.textWidth(temp) / 2), cursorY);
			}
		}
		else if (phase == 4)
		{
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			player.draw(g);
			// Phase 4 draws the player under the wipe.
			wipeDone = drawWipe(g, wipeOffset, false);
		}
		else if (phase == 5)
		{
			// draw a wipe if entering here
			wipeDone = drawWipe(g, wipeOffset, true);
			// GAME OVER blinks at the same 16-frame rate as the other banners.
			ScreenManager.font.setClipRect(0, 0, 1000, 1000);
			if (((game.frameCount >> 4) & 1) != 0)
				ScreenManager.font.drawString(g, "GAME OVER", (GameCanvas.screenWidth / 2) - (ScreenManager.font.textWidth("GAME OVER") / 2),
					GameCanvas.screenHeight / 3);
		}
		else if (phase == 7)
		{
			pauseMenu.draw(g);
		}
		else if (phase == 8)
		{
			if (introMenu != null)
			{
				// background will be painted, just need interface
				introMenu.draw(g);
				// press button
				if (((game.frameCount >> 4) & 1) != 0)
				{
					ScreenManager.font.setClipRect(0, 0, 1000, 1000);
					ScreenManager.font.drawString(g, "PRESS BUTTON", (GameCanvas.screenWidth / 2) - (ScreenManager.font.textWidth("PRESS BUTTON") / 2),
							GameCanvas.screenHeight - 15);	
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Wipe is drawn last so it covers the intro text while closing.
			wipeDone = drawWipe(g, wipeOffset, false);
		}
	}

	/**
	 * Loaded in the constructor and passed to game.playSound with 1.
	 */
	private Object gameOverSound;
	private Object levelDoneSound;
	private Object pickupSound;
	/**
	 * Index 0 resumes; any other choice quits the episode in updatePauseMenu.
	 */
	private static final String[] menuItems = new String[] { "CONTINUE", "QUIT" };
}
