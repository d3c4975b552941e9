/*
 * Moves a dart aim through numbered stages, throws a dart with random scatter, scores where it
 * lands on a dartboard and draws the board, the aim and the darts. Board distances are 16.16
 * fixed-point values where 65536 is 1.0, and angles use a scale where 16777216 is one full turn.
 * setStage runs exitStage for the old stage, zeroes the timers and runs enterStage for the new
 * one. advance is then called each step with a time delta and calls setStage once a stage ends: 0
 * eases the aim toward a random point, 1 is the wobbling aim moved by keys or by the computer, 2
 * records the shot, 3 is the flight, and 4 hands each step to the subclass through updateLanded.
 * The drawing methods turn board units into pixels with boardScale, and save and load handle the
 * same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for a dart aiming controller.
 * Runs the aiming stages, scores throws and draws the aim overlay on the board.
 */
public abstract class AimController {
    /**
     * Sheet looked up by name from DartsMatch.mainSprites in the constructor.
     */
    public SpriteSheet arrowSprite;
    // --- Field width constants (fixed-point) ---
    public static final int SCALE_FACTOR = FixedMath.parseFixed("0.451"); // board size used for screen scaling
    /**
     * Half of SCALE_FACTOR. Stage 1 clamps posX and posY to plus or minus this value, and scoring
     * uses its square as the edge between ring code 6 (on the board) and ring code 7 (off the
     * board). With a 200-pixel frame it maps to about 100 pixels.
     */
    public static final int FIELD_RADIUS = FixedMath.parseFixed("0.2255");
    /**
     * The scoring code compares squared distances against squared radii, so it needs no square
     * root to find the ring.
     */
    public static final int FIELD_RADIUS_SQ = fixedMul(FIELD_RADIUS, FIELD_RADIUS);

    // Radial thresholds for scoring regions
    public static final int RING_BULL = FixedMath.parseFixed("0.006");         // inner bull edge
    public static final int RING_SINGLE_INNER = FixedMath.parseFixed("0.017"); // outer bull edge
    public static final int RING_TREBLE_IN = FixedMath.parseFixed("0.094");    // treble inner edge
    public static final int RING_TREBLE_OUT = FixedMath.parseFixed("0.104");   // treble outer edge
    public static final int RING_DOUBLE_IN = FixedMath.parseFixed("0.154");    // double inner edge
    public static final int RING_DOUBLE_OUT = FixedMath.parseFixed("0.165");   // double outer edge

    /**
     * Each square is taken with the same fixedMul used on the dart point, so a ring test compares
     * like with like.
     */
    public static final int RING_BULL_SQ = fixedMul(RING_BULL, RING_BULL);
    public static final int RING_SINGLE_INNER_SQ = fixedMul(RING_SINGLE_INNER, RING_SINGLE_INNER);
    public static final int RING_TREBLE_IN_SQ = fixedMul(RING_TREBLE_IN, RING_TREBLE_IN);
    public static final int RING_TREBLE_OUT_SQ = fixedMul(RING_TREBLE_OUT, RING_TREBLE_OUT);
    public static final int RING_DOUBLE_IN_SQ = fixedMul(RING_DOUBLE_IN, RING_DOUBLE_IN);
    public static final int RING_DOUBLE_OUT_SQ = fixedMul(RING_DOUBLE_OUT, RING_DOUBLE_OUT);

    // --- Aim state ---
    public int dartsPerTurn = 3;
    /**
     * Indexes steadiness and the other per-player arrays. When againstComputer is set, player 1 is
     * the computer.
     */
    public int currentPlayer = 0;
    public int playerCount = 2;
    public boolean againstComputer = true;
    /**
     * Each of the three per-player arrays has four slots, and save and load write and read all
     * four of them.
     */
    public int[] playerScores = new int[4];
    public int[] lastTurnTotals = new int[4];
    /**
     * Subtracted from 1.0 in stage 1 to give the wobble factor. A value of 65536 removes both the
     * drift and the scatter radius.
     */
    public int[] steadiness = new int[4];
    /**
     * recordShot sets startPoint and endPoint to the landing point, and updateFlight interpolates
     * currentPoint between them for the dart drawn in flight.
     */
    public int[] startPoint = new int[2];
    public int[] endPoint = new int[2];
    public int[] currentPoint = new int[2];
    /**
     * Board coordinates of each dart's landing point, in the slot given by dartsThrown when that
     * dart was recorded.
     */
    public int[][] dartPositions = new int[3][2];
    /**
     * Frame of the dartInBoard sprite for each dart. recordShot sets 0, and exitStage sets 1 to 4
     * when a later dart lands very close to this one.
     */
    public int[] dartFrames = new int[3];
    public int dartsThrown;                     // darts done this turn, so also the index of the one in play
    /**
     * When this reaches 0, the next startApproach starts a new turn and refills it.
     */
    public int dartsLeft = dartsPerTurn;
    public int[] dartScores = new int[3];
    /**
     * Ring code per dart, written by scoreDart and evaluateDart: 0 inner bull, 1 outer bull, 3
     * treble, 4 single, 5 double, 6 on the board outside the double ring, 7 off the board.
     */
    public byte[] dartRings = new byte[3];
    /**
     * Frame of DartsMatch.dartSprite. It follows the flight progress in stage 3 and is set to the
     * last frame when the dart lands.
     */
    public int flightFrame = 0;
    /**
     * Scatter radius in board units. Stage 1 recomputes it each step, recordShot spreads the dart
     * within it, and drawAimRing uses it for the ring's size and colour.
     */
    public int radius;
    /**
     * Set by startGame from the tournament tier, the round and the opponent's skill. The
     * computer's aim uses it to choose its final scatter radius.
     */
    public int tolerance;
    /**
     * Static, so each new controller overwrites it with GameScreen.viewport.
     */
    public static Rect viewport;

    // --- Board numbers in wedge order ---
    public static final int[] BOARD_NUMBERS = new int[]{20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5};

    // --- Wedge position of each board number, in twentieths of a turn (fixed-point) ---
    public static final int[] WEDGE_POSITIONS = new int[]{65536, 524288, 655360, 196608, 1245184, 327680, 786432, 917504, 1114112, 393216, 983040, 1179648, 262144, 1048576, 458752, 851968, 589824, 131072, 720896, 0};

    // --- Aim radius for a single, a double and a treble, indexed by targetMultiplier - 1 ---
    public static final int[] AIM_RADII = new int[]{fixedMul(RING_TREBLE_OUT + RING_DOUBLE_IN, 32768), fixedMul(RING_DOUBLE_IN + RING_DOUBLE_OUT, 32768), fixedMul(RING_TREBLE_IN + RING_TREBLE_OUT, 32768)};

    // --- Internal state ---
    public int stage = -1;
    /**
     * Accumulated time since the current stage was entered. setStage resets it, and limit is
     * measured in the same units.
     */
    public int elapsed = 0;
    public int prevElapsed = 0;
    /**
     * Stage length. A negative value makes getProgress return elapsed unscaled.
     */
    public int limit = 0;

    // --- Utility arrays for direction calculations ---
    private int[] diff = new int[2];
    /**
     * Four 16.16 unit vectors. exitStage gives a nearby dart the frame number of whichever vector
     * has the largest dot product with its offset.
     */
    private int[] dirUp = new int[]{0, 65536};
    private int[] dirRight = new int[]{65536, 0};
    private int[] dirLeft = new int[]{0, -65536};
    private int[] dirDown = new int[]{-65536, 0};

    /**
     * Aim offset in board units. The board and the darts are drawn shifted by this offset in
     * pixels while the crosshair stays at offX and offY, so the board point under the crosshair is
     * (-posX, -posY).
     */
    public int posX;
    public int posY;
    /**
     * Point the aim moves toward in stage 0, and in stage 1 when the computer aims.
     */
    public int targetX;
    public int targetY;
    /**
     * 50 and 25 mean the bulls; any other value is a board number 1 to 20 used as an index plus
     * one. targetMultiplier is 1 to 3 and indexes AIM_RADII.
     */
    public int targetNumber;
    public int targetMultiplier;
    /**
     * Pixels per board unit in 16.16, set once in the constructor.
     */
    public int boardScale;

    /**
     * Results of evaluateDart: bulls give hitNumber 50 or 25 with hitMultiplier 0, and any miss of
     * the numbered area leaves both at 0.
     */
    public int hitNumber;
    public int hitMultiplier;

    // ---- Fixed-point helpers ----

    /**
     * Multiplies two 16.16 fixed-point values.
     */
    private static int fixedMul(int a, int b) {
        // Forms the 64-bit product and shifts right by 16 to return to 16.16; for example, 32768
        // (0.5) times 196608 (3.0) gives 98304 (1.5).
        return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
    }

    /**
     * Scales a board distance to whole screen pixels.
     */
    private int toScreen(int value) {
        int scaled = fixedMul(value, boardScale);
        // Drops the fraction toward zero for both signs, so -2.7 pixels becomes -2 rather than -3.
        return scaled < 0 ? -((-scaled) >> 16) : scaled >> 16;
    }

    // ---- Animation helpers ----

    public final int getProgress() {
        // Returns elapsed/limit in 16.16; for example, elapsed 32768 with limit 65536 gives 32768
        // (0.5). The result passes 1.0 once elapsed exceeds limit.
        if (limit < 0) {
            return elapsed;
        }
        return (int) (((long) elapsed << 16) / limit);
    }

    /**
     * Maps progress to an index clamped to 0..size-1. With size 8, progress 0.5 gives 4, and
     * progress 1.2 gives 9, which is clamped to 7.
     */
    public final int pickIndex(int size) {
        int scaled = fixedMul(size << 16, getProgress());
        int index = scaled < 0 ? -((-scaled) >> 16) : scaled >> 16;
        if (index < 0) return 0;
        if (index > size - 1) return size - 1;
        return index;
    }

    // --- Stage lifecycle ---

    /**
     * Starts the approach stage: refills the throws when none remain and
     * picks a random target near the current aim.
     */
    public void startApproach() {
        // Stage 0 may end only after one time unit has passed and the aim has settled.
        limit = 65536; // 1.0 scaled
        int baseStep, maxStep;
        // startGame leaves dartsLeft at 0, so the first approach of a game, like the first after
        // each turn, clears the per-dart results and centres the target on the bull before adding
        // a jitter of up to 1/16 unit.
        if (dartsLeft == 0) {
            dartsLeft = dartsPerTurn;
            dartsThrown = 0;
            dartRings[2] = 0;
            dartRings[1] = 0;
            dartRings[0] = 0;
            dartScores[2] = 0;
            dartScores[1] = 0;
            dartScores[0] = 0;
            targetX = 0;
            targetY = 0;
            baseStep = 0;
            maxStep = 4096;
            DartsMatch.setViewWidth(65536);
        } else {
            baseStep = 0;
            maxStep = 2048;
            targetX = posX;
            targetY = posY;
        }

        // A random direction with a length between 1024 (1/64) and maxStep. Taking sin(angle) and
        // sin(angle plus a quarter turn) places the offset on a circle of that radius.
        int angle = randomRange(0, 16777216);  // 0 to full rotation
        int mag = randomRange(1024, maxStep);

        int cosVal = fixedMul(mag, FixedMath.sin(angle));
        int sinVal = fixedMul(mag, FixedMath.sin(angle + 4194304)); // 90 degree offset
        targetX += cosVal;
        targetY += sinVal;
        // Resets the flight sprite to its first frame for the new throw.
        flightFrame = baseStep;
    }

    /**
     * Runs the set-up of the stage that was just entered.
     */
    public final void enterStage() {
        // Reads the stage that setStage has just stored; elapsed and prevElapsed are already 0
        // here.
        switch (stage) {
            case 0:
                startApproach();
                return;
            case 1:
                // The aim lasts at most 8.0 time units; after that, advance forces the throw.
                limit = 524288;
                return;
            case 2:
                // recordShot writes into slot dartsThrown using the radius from the aiming stage,
                // and dartsLeft is counted down only after the shot is stored.
                recordShot();
                dartsLeft--;
                limit = 2048;
                return;
            case 3:
                // The flight lasts 0.125 time units; getProgress moves currentPoint and the sprite
                // frame across it.
                limit = 8192;
                return;
            case 4:
                SoundPlayer.stopMusic(1);
                SoundPlayer.playTrack(1, 1, false, 1);
                onDartLanded();
                return;
            case 5:
                // With a negative limit, getProgress returns elapsed unscaled.
                limit = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Hook run when the dart has finished its flight.
     */
    public void onDartLanded() {
    }

    /**
     * Advances the current stage by the given time step.
     */
    public final void advance(int deltaTime) {
        // The previous value is kept so that exitStage can set both timers to the end of the
        // flight.
        prevElapsed = elapsed;
        elapsed += deltaTime;

        switch (stage) {
            case 0: // ease the aim toward the target position
                // Each call closes a quarter of the remaining gap whatever the delta, so a gap of
                // 655 (about 0.01) shrinks to 491, then 368, and drops below 16 after about 13
                // steps.
                posX += fixedMul(targetX - posX, 16384); // 0.25
                posY += fixedMul(targetY - posY, 16384);
                // The approach ends only when both gaps are under 16 raw units and one time unit
                // has passed.
                if (targetX - posX > -16 && targetX - posX < 16 &&
                        targetY - posY > -16 && targetY - posY < 16 &&
                        elapsed > limit) {
                    setStage(1);
                    return;
                }
                break;

            case 1: // aiming with a wobbling hand
            {
                // Each key bit moves the aim 0.1 units per time unit on one axis. The computer
                // instead steps toward the target on each axis at the same rate, so it can
                // overshoot by up to one step and come back.
                boolean moved = false;
                if ((Panel.isKeyDown(2) && !isComputerAiming())
                        || (isComputerAiming() && targetX > posX)) {
                    posX += fixedMul(deltaTime, 6553); // 0.1
                    moved = true;
                }
                if ((Panel.isKeyDown(4) && !isComputerAiming())
                        || (isComputerAiming() && targetX < posX)) {
                    posX -= fixedMul(deltaTime, 6553);
                    moved = true;
                }
                if ((Panel.isKeyDown(1) && !isComputerAiming())
                        || (isComputerAiming() && targetY > posY)) {
                    posY += fixedMul(deltaTime, 6553);
                    moved = true;
                }
                if ((Panel.isKeyDown(8) && !isComputerAiming())
                        || (isComputerAiming() && targetY < posY)) {
                    posY -= fixedMul(deltaTime, 6553);
                    moved = true;
                }

                // A steadiness of 1.0 makes the wobble 0, which removes both the drift and the
                // scatter radius.
                int wobble = 65536 - steadiness[currentPlayer];
                // The drift speed grows with elapsed and is capped at 2048 (1/32). Holding a key
                // halves the growth: standing still with wobble 1.0, the speed reaches 1024 at
                // elapsed 4.0 and the cap at 8.0.
                int baseSpeed = moved ? 128 : 256;
                int steadySpeed = fixedMul(fixedMul(baseSpeed, elapsed), wobble);
                if (steadySpeed < 0) steadySpeed = 0;
                if (steadySpeed > 2048) steadySpeed = 2048;

                // One full turn per time unit of elapsed; the loops bring the angle back into
                // 0..full turn.
                int angleParam = fixedMul(elapsed, 16777216); // full cycle
                while (angleParam < 0) angleParam += 16777217;
                while (angleParam > 16777216) angleParam -= 16777217;

                // The sine of the cycle, scaled to a quarter turn, gives a swinging angle; its
                // sine times 2.0 sets the X drift direction and size.
                int wobbleAngle = fixedMul(FixedMath.sin(angleParam), 4194304);
                while (wobbleAngle < 0) wobbleAngle += 16777217;
                while (wobbleAngle > 16777216) wobbleAngle -= 16777217;
                int sinResult = fixedMul(FixedMath.sin(wobbleAngle), 131072); // 2.0

                int cosVal = fixedMul(sinResult, deltaTime);
                posX += fixedMul(cosVal, steadySpeed);

                // The Y drift takes a quarter turn per time unit plus a quarter-turn offset, so it
                // cycles once every 4 units, slower than X; the two together trace a wandering
                // path.
                int wobbleAngleY = fixedMul(elapsed, 4194304) + 4194304;
                while (wobbleAngleY < 0) wobbleAngleY += 16777217;
                while (wobbleAngleY > 16777216) wobbleAngleY -= 16777217;
                int cosResult = fixedMul(FixedMath.sin(wobbleAngleY), 131072);

                int sinVal = fixedMul(cosResult, deltaTime);
                posY += fixedMul(sinVal, steadySpeed);

                // Clamp to field
                posX = posX > -FIELD_RADIUS ? posX : -FIELD_RADIUS;
                // This and the neighbouring lines keep the aim inside a square of half-width
                // FIELD_RADIUS after the keys and the drift have moved it.
                posX = posX < FIELD_RADIUS ? posX : FIELD_RADIUS;
                posY = posY > -FIELD_RADIUS ? posY : -FIELD_RADIUS;
                posY = posY < FIELD_RADIUS ? posY : FIELD_RADIUS;

                // Update radius (jitter amount)
                int normalized = elapsed;
                // Elapsed is wrapped into a 2.0-unit window, and the sine over that window is
                // squared, so the radius swells and shrinks to 0 twice per window, peaking at 4096
                // × wobble. For example, elapsed 0.5 gives a quarter cycle, sine 1.0 and the full
                // peak, while elapsed 1.0 gives a radius of 0.
                int duration = 131072;
                while (normalized < 0) normalized += duration + 1;
                while (normalized > duration) normalized -= duration + 1;

                int frac = (int) (((long) normalized << 16) / duration);
                frac = FixedMath.sin(fixedMul(frac, 16777216)); // full sine cycle
                frac = fixedMul(frac, frac);
                radius = fixedMul(frac, fixedMul(4096, wobble)); // * radius scale

                // Automatic aim stops once close to the target and steady enough
                if (isComputerAiming()) {
                    // Distance from the aim to the target, used to decide when the computer
                    // throws.
                    int dx = targetX - posX;
                    int dy = targetY - posY;
                    int dist = FixedMath.sqrt(fixedMul(dx, dx) + fixedMul(dy, dy));
                    int tol1 = FixedMath.parseFixed("0.008");
                    int tol2 = FixedMath.parseFixed("0.015");
                    int range = tol1 - tol2;
                    // lo and hi interpolate from 0.015 toward 0.008 by tolerance and by tolerance
                    // + 6553 (0.1). With tolerance 0, lo is 0.015 and hi is about 0.0143, and a
                    // larger tolerance lowers both.
                    int lo = tol2 + fixedMul(tolerance, range);
                    int hi = tol2 + (((tolerance + 6553 ^ range) & 0x8000000) != 0
                            ? -(int) ((long) -(tolerance + 6553) * range >> 16)
                            : (int) ((long) (tolerance + 6553) * range >> 16));
                    // The computer throws once it is within 512 (about 0.0078 units) of the target
                    // with a radius below lo after at least one time unit, or when the stage times
                    // out.
                    boolean allDark = dist < 512 && radius < lo && elapsed > 65536;
                    if (allDark || elapsed > limit) {
                        // Replaces the wobble radius, so the computer's scatter depends on
                        // tolerance and not on steadiness.
                        radius = randomRange(lo, hi);
                        setStage(2);
                    }
                    return;
                } else if (Panel.isKeyPressed(16) || elapsed > limit) {
                    setStage(2);
                    return;
                }
                break;
            }

            // Stage 2 lasts one step: the shot was recorded on entry.
            case 2: // instant transition
                setStage(3);
                return;

            case 3: // dart in flight
                // A null dartSprite leaves flightFrame unchanged.
                updateFlight();
                if (DartsMatch.dartSprite != null) {
                    flightFrame = pickIndex(DartsMatch.dartSprite.frameCount);
                }
                if (elapsed > limit) {
                    setStage(4);
                    return;
                }
                break;

            case 4: // update after the dart has landed
                // The subclass decides when and how to leave this stage.
                updateLanded();
                break;

            default:
                break;
        }
    }

    /**
     * Cleanup / wrap-up before transitioning from current stage.
     */
    public final void exitStage() {
        switch (stage) {
            // The computer picks its target when the approach ends; chooseTarget runs first, so
            // computeTarget sees whatever targetNumber and targetMultiplier it leaves.
            case 0:
                if (isComputerAiming()) {
                    chooseTarget();
                    computeTarget();
                    return;
                }
                break;

            case 3: // dart landed: mark earlier darts lying close to the new one
                // Setting both timers to limit makes progress exactly 1.0, so the final
                // updateFlight puts currentPoint on endPoint and the sprite shows its last frame.
                elapsed = prevElapsed = limit;
                updateFlight();
                if (DartsMatch.dartSprite != null) {
                    flightFrame = DartsMatch.dartSprite.frameCount - 1;
                }
                int sampleIdx = 0;
                // Compares each earlier dart with the one in slot dartsThrown, which has just
                // landed.
                for (int i = 0; i < dartsThrown; i++) {
                    diff[0] = dartPositions[i][0] - dartPositions[dartsThrown][0];
                    diff[1] = dartPositions[i][1] - dartPositions[dartsThrown][1];
                    int dist = VectorUtil.vectorLength(diff);
                    // Only darts within 128 raw units (about 0.002 board units) get a direction
                    // frame. For an offset of (100, -20), the dot products are -20, 100, 20 and
                    // -100, so frame 2 wins. Ties keep the earlier frame.
                    if (dist < 128) {
                        // find closest cardinal direction for this point vs reference
                        int dot = fixedMul(diff[0], dirUp[0]) + fixedMul(diff[1], dirUp[1]);
                        dartFrames[i] = 1;
                        int dot2 = fixedMul(diff[0], dirRight[0]) + fixedMul(diff[1], dirRight[1]);
                        if (dot2 > dot) {
                            dartFrames[i] = 2;
                            dot = dot2;
                        }
                        int dot3 = fixedMul(diff[0], dirLeft[0]) + fixedMul(diff[1], dirLeft[1]);
                        if (dot3 > dot) {
                            dartFrames[i] = 3;
                            dot = dot3;
                        }
                        int dot4 = fixedMul(diff[0], dirDown[0]) + fixedMul(diff[1], dirDown[1]);
                        if (dot4 > dot) {
                            dartFrames[i] = 4;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Transition to a new stage — exit old, reset timers, enter new.
     */
    public final void setStage(int newStage) {
        // exitStage must see the old stage, and enterStage must see the new stage with zeroed
        // timers, so the order of these steps matters. Callers in advance return straight after
        // this call so that the old stage's code does not run on.
        exitStage();
        stage = newStage;
        prevElapsed = 0;
        elapsed = 0;
        enterStage();
    }

    /**
     * All randomness goes through DartsMatch.randomRange.
     */
    public final int randomRange(int min, int max) {
        return DartsMatch.randomRange(min, max);
    }

    public AimController() {
        // DartsMatch's dartboard and sprite sheets must be loaded before construction, since both
        // the sprite lookup and the scale read them.
        viewport = GameScreen.viewport;
        arrowSprite = DartsMatch.mainSprites.getSheet("arrow");
        posX = 0;
        posY = 0;
        // The frame width is turned into 16.16 and shifted a further 16 bits so that the long
        // division by SCALE_FACTOR yields a 16.16 pixels-per-unit value.
        boardScale = (int) (((long) (DartsMatch.dartboardSprite.getFrameWidth(0) < 0
                ? -(-DartsMatch.dartboardSprite.getFrameWidth(0) << 16)
                : DartsMatch.dartboardSprite.getFrameWidth(0) << 16) << 16) / SCALE_FACTOR);
    }

    /**
     * Places the dart at a random offset within the current radius.
     */
    public final void recordShot() {
        int angle = randomRange(0, 16777216);
        // The distance lies between half the radius and the full radius, so a dart lands at least
        // radius/2 from the point under the crosshair; a radius of 0 lands it exactly there.
        int distance = randomRange(radius >> 1, radius);

        int cosVal = fixedMul(distance, FixedMath.sin(angle));
        int sinVal = fixedMul(distance, FixedMath.sin(angle + 4194304));
        // Negating the aim gives the board point under the crosshair, as drawAll shifts the board
        // by +pos.
        endPoint[0] = -posX + cosVal;
        endPoint[1] = -posY + sinVal;
        startPoint[0] = endPoint[0];
        startPoint[1] = endPoint[1];
        dartPositions[dartsThrown][0] = endPoint[0];
        dartPositions[dartsThrown][1] = endPoint[1];
        dartFrames[dartsThrown] = 0;
    }

    /**
     * Called on every step once the dart has landed.
     */
    public abstract void updateLanded();

    public final void updateFlight() {
        // Linear interpolation by progress; a progress of 1.0 gives endPoint.
        currentPoint[0] = startPoint[0] + fixedMul(getProgress(), endPoint[0] - startPoint[0]);
        currentPoint[1] = startPoint[1] + fixedMul(getProgress(), endPoint[1] - startPoint[1]);
    }

    /**
     * Start a new game.
     *
     * @param players     player count; 1 is a game against the computer, which makes two
     * @param firstPlayer the player who throws first
     */
    public void startGame(int players, int firstPlayer) {
        // One player means a game against the computer, which then takes slot 1 and makes the
        // count two.
        againstComputer = players == 1;
        if (players == 1) {
            players++;
        }

        playerCount = players;
        currentPlayer = firstPlayer;
        dartsThrown = 0;
        // A dartsLeft of 0 makes the first startApproach begin a fresh turn.
        dartsLeft = 0;
        posX = 0;
        posY = 0;

        // The fraction of the tournament reached is (roundsPlayed + 1) / tournamentRounds for the
        // tier; ratio is 1 - 0.8 × that fraction, so it falls from 0.8 after the first of four
        // rounds toward 0.2 in the last.
        int throwRatio = (int) (((long) (DartsMatch.roundsPlayed + 1 < 0
                ? -(-(DartsMatch.roundsPlayed + 1) << 16)
                : DartsMatch.roundsPlayed + 1 << 16) << 16)
                / (DartsMatch.tournamentRounds[MainMenu.tournamentTier] < 0
                ? -(-DartsMatch.tournamentRounds[MainMenu.tournamentTier] << 16)
                : DartsMatch.tournamentRounds[MainMenu.tournamentTier] << 16));
        int ratio = 65536 - fixedMul(throwRatio, FixedMath.parseFixed("0.8"));
        int minValue = DartsMatch.levelStarts[MainMenu.tournamentTier];
        int maxValue = DartsMatch.levelEnds[MainMenu.tournamentTier];
        int rangeRatio = ((maxValue - minValue ^ ratio) & 0x8000000) != 0
                ? -(int) ((long) -(maxValue - minValue) * ratio >> 16)
                : (int) ((long) (maxValue - minValue) * ratio >> 16);
        // A higher ratio moves the base further below levelEnds toward levelStarts.
        int baseValue = maxValue - rangeRatio;

        // The opponent's skill is divided by 100.0 (6553600), so a skill of 50 gives 0.5.
        int skillRatio = (int) (((long) (DartsMatch.skills[DartsMatch.playerIndexes[1]] < 0
                ? -(-DartsMatch.skills[DartsMatch.playerIndexes[1]] << 16)
                : DartsMatch.skills[DartsMatch.playerIndexes[1]] << 16) << 16) / 6553600L);
        // Example: levelStarts 0, levelEnds 1.0, first of four rounds gives ratio 0.8, rangeRatio
        // 0.8 and base 0.2; skill 50 adds 0.4, giving a tolerance of 0.6.
        tolerance = baseValue + fixedMul(rangeRatio, skillRatio);

        // The stage is still -1 here in a new controller, so exitStage does nothing before the
        // approach starts.
        setStage(0);
    }

    /**
     * Whether the aim moves by itself toward the target.
     */
    public final boolean isComputerAiming() {
        // Only player 1 in a game against the computer aims by itself.
        return againstComputer && currentPlayer == 1;
    }

    /**
     * Convert a (dx, dy) position to a score value.
     */
    public final int scoreDart(int[] point) {
        // Returns points with the multiplier applied and writes the ring code into slot
        // dartsThrown. The bull tests come first, so a point at the exact centre returns 50 before
        // any division by its length.
        int distSq = fixedMul(point[0], point[0]) + fixedMul(point[1], point[1]);

        // Inner bull
        if (distSq < RING_BULL_SQ) {
            // Everything below this edge scores as the inner bull, ring code 0.
            dartRings[dartsThrown] = 0;
            return 50;
        }

        // Outer bull
        if (distSq < RING_SINGLE_INNER_SQ) {
            dartRings[dartsThrown] = 1;
            return 25;
        }

        // Numbered wedges up to the double ring
        if (distSq <= RING_DOUBLE_OUT_SQ) {
            // Treble and double edges are inclusive; any other point inside the double ring is a
            // single.
            int multiplier = 1;
            if (distSq >= RING_TREBLE_IN_SQ && distSq <= RING_TREBLE_OUT_SQ) {
                multiplier = 3;
                dartRings[dartsThrown] = 3;
            } else if (distSq >= RING_DOUBLE_IN_SQ && distSq <= RING_DOUBLE_OUT_SQ) {
                multiplier = 2;
                dartRings[dartsThrown] = 5;
            } else {
                dartRings[dartsThrown] = 4;
            }

            // Determine which wedge (1-20) based on angle
            int ratio = (int) (((long) point[1] << 16) / FixedMath.sqrt(fixedMul(point[0], point[0]) + fixedMul(point[1], point[1])));
            // y over the length gives the sine of the angle; adding a quarter turn maps asin's
            // result to 0..half turn, and points with negative x are mirrored into the second half
            // so that the angle covers the full turn.
            int dot = FixedMath.asin(ratio);
            dot += 4194304;
            if (point[0] < 0) {
                dot = 8388608 + (8388608 - dot);
            }
            // Adds one fortieth of a full turn, half of a twentieth, so that after scaling by 20
            // the index changes halfway between whole wedge steps.
            dot += 419430;
            while (dot < 0) dot += 16777217;
            while (dot > 16777216) dot -= 16777217;
            // Scales the angle by 20 over a full turn and takes the whole part as the wedge index.
            // For example, an angle of exactly half a turn becomes 0.525 turn, times 20 is 10.5,
            // giving index 10 and BOARD_NUMBERS[10] = 3.
            int dot2 = (int) (((long) fixedMul(dot, 1310720) << 16) / 16777216L);
            int index = dot2 < 0 ? -((-dot2) >> 16) : dot2 >> 16;
            return BOARD_NUMBERS[index] * multiplier;
        }

        // Still on the board, outside the double ring
        if (distSq <= FIELD_RADIUS_SQ) {
            // On the board but outside the double ring scores 0 with ring code 6; points beyond
            // FIELD_RADIUS get ring code 7.
            dartRings[dartsThrown] = 6;
            return 0;
        }

        // Off the board
        dartRings[dartsThrown] = 7;
        return 0;
    }

    /**
     * Score a dart and store the result in hitNumber/hitMultiplier.
     */
    public final void evaluateDart(int[] point) {
        // Uses the same geometry as scoreDart but keeps the number and the multiplier apart: a
        // treble 20 gives hitNumber 20 and hitMultiplier 3, where scoreDart returns 60. Both start
        // at 0 so that every early return leaves a defined result.
        hitNumber = 0;
        hitMultiplier = 0;
        int distSq = fixedMul(point[0], point[0]) + fixedMul(point[1], point[1]);

        if (distSq < RING_BULL_SQ) {
            dartRings[dartsThrown] = 0;
            hitNumber = 50;
            return;
        }
        if (distSq < RING_SINGLE_INNER_SQ) {
            dartRings[dartsThrown] = 1;
            hitNumber = 25;
            return;
        }
        // Past the double ring, both results stay 0 and only the ring code is set.
        if (distSq > RING_DOUBLE_OUT_SQ) {
            if (distSq <= FIELD_RADIUS_SQ) {
                dartRings[dartsThrown] = 6;
                return;
            }
            dartRings[dartsThrown] = 7;
            return;
        }

        // In-ring zone
        if (distSq >= RING_TREBLE_IN_SQ && distSq <= RING_TREBLE_OUT_SQ) {
            // Treble and double edges are inclusive, as in scoreDart.
            hitMultiplier = 3;
            dartRings[dartsThrown] = 3;
        } else if (distSq >= RING_DOUBLE_IN_SQ && distSq <= RING_DOUBLE_OUT_SQ) {
            hitMultiplier = 2;
            dartRings[dartsThrown] = 5;
        } else {
            hitMultiplier = 1;
            dartRings[dartsThrown] = 4;
        }

        // The wedge lookup is the same as in scoreDart; the bull tests above keep a zero-length
        // point out of this division.
        int ratio = (int) (((long) point[1] << 16) / FixedMath.sqrt(fixedMul(point[0], point[0]) + fixedMul(point[1], point[1])));
        int dot = FixedMath.asin(ratio);
        dot += 4194304;
        if (point[0] < 0) {
            dot = 8388608 + (8388608 - dot);
        }
        dot += 419430;
        while (dot < 0) dot += 16777217;
        while (dot > 16777216) dot -= 16777217;
        int dot2 = (int) (((long) fixedMul(dot, 1310720) << 16) / 16777216L);
        int index = dot2 < 0 ? -((-dot2) >> 16) : dot2 >> 16;
        hitNumber = BOARD_NUMBERS[index];
    }

    /**
     * Called when the approach stage of an automatic aim ends.
     */
    public abstract void chooseTarget();

    public abstract int getWinner();

    public abstract void setWinner(int winner);

    /**
     * Computes the aim target for the intended number and multiplier.
     */
    public final void computeTarget() {
        // Sets targetX and targetY in board units from targetNumber, targetMultiplier and the dart
        // slot.
        int targetAngle;
        int aimRadius;

        // The inner bull is aimed at dead centre.
        if (targetNumber == 50) {
            targetAngle = 0;
            aimRadius = 0;
        } else if (targetNumber == 25) {
            // The outer bull is aimed at the middle of its ring, (0.006 + 0.017) / 2 = 0.0115, at
            // angle 0.
            targetAngle = 0;
            aimRadius = fixedMul(RING_BULL + RING_SINGLE_INNER, 32768);
        } else {
            // dartsThrown in 16.16 times 21845 (about 1/3) minus 1/3 gives the offset -1/3, 0 or
            // +1/3 of a wedge for darts 0, 1 and 2, so the three darts of a turn aim at different
            // parts of the same wedge.
            int base = dartsThrown < 0 ? -(-dartsThrown << 16) : dartsThrown << 16;
            base = fixedMul(base, 21845) - 21845; // 1/3 per step
            // Adding 20.0 keeps the wedge position positive before it is scaled to an angle.
            base += WEDGE_POSITIONS[targetNumber - 1] + 1310720; // 20.0

            // Wedge units times a full turn over 20 give the angle; for dart 1 this is the entry's
            // own position.
            targetAngle = (int) (((long) fixedMul(base, 16777216) << 16) / 1310720L);
            while (targetAngle < 0) targetAngle += 16777217;
            while (targetAngle > 16777216) targetAngle -= 16777217;

            aimRadius = AIM_RADII[targetMultiplier - 1];
        }

        // sin of a full turn minus the angle is minus sin of the angle, so X is mirrored; Y uses
        // the quarter-turn offset as the cosine.
        targetX = FixedMath.sin(16777216 - targetAngle);
        targetY = FixedMath.sin(targetAngle + 4194304);

        targetX = fixedMul(aimRadius, targetX);
        targetY = fixedMul(aimRadius, targetY);
    }

    /**
     * Whether the players all aim by hand: no computer plays.
     */
    public final boolean isHotSeat() {
        // True when no player is the computer.
        return !againstComputer;
    }

    public void drawAimRing(Graphics g, int offX, int offY) {
        // No aim ring is drawn while the computer aims.
        if (isComputerAiming()) return;

        // Clips to the viewport and marks SpriteSheet.clipDirty, since this method changes the
        // clip.
        g.setClip(GameScreen.viewport.x, GameScreen.viewport.y,
                GameScreen.viewport.width, GameScreen.viewport.height);
        SpriteSheet.clipDirty = true;

        // The crosshair stays at the given centre; the board moves under it by posX and posY.
        int centerX = offX;
        int centerY = offY;

        // Only stage 1 passes this test.
        if (stage > 0 && stage <= 1) {
            // Black outline cross
            g.setColor(0);
            // Lines one pixel either side of the centre outline the white cross drawn next.
            g.drawLine(centerX - 2, centerY - 1, centerX + 2, centerY - 1);
            g.drawLine(centerX - 2, centerY + 1, centerX + 2, centerY + 1);
            g.drawLine(centerX - 1, centerY + 2, centerX - 1, centerY - 2);
            g.drawLine(centerX + 1, centerY + 2, centerX + 1, centerY - 2);

            // White inner cross
            g.setColor(0xFFFFFF);
            g.drawLine(centerX - 2, centerY, centerX + 2, centerY);
            g.drawLine(centerX, centerY - 2, centerX, centerY + 2);

            // Eight arc segments that light up as the stage progresses
            int radScaled = fixedMul(radius, boardScale);
            int diameter = (radScaled < 0 ? -((-radScaled) >> 16) : radScaled >> 16) << 1;
            // radius over 4096 gives 0 for a still hand and 1.0 at the stage-1 peak; it sets how
            // far both colours are blended.
            int blend = (int) (((long) radius << 16) / 4096L);
            int lightColor = ColorUtils.blend(blend, 16777215, 8969727);
            int darkColor = ColorUtils.blend(blend, 16777215, 255);
            int startAngle = 0;

            // Eight 35-degree segments start 45 degrees apart, going clockwise from 50 degrees.
            // Segment k switches to lightColor once progress passes k × 7281, about k/9 of the
            // limit, so with the 8.0-unit aiming limit a segment lights roughly every 0.89 units.
            if (getProgress() > 7281) g.setColor(lightColor);
            else g.setColor(darkColor);
            // Each segment is drawn at diameters d-2, d and d+2 to make a band three pixels wide.
            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 50, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 50, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 50, 35);
            if (getProgress() > 14562) g.setColor(lightColor);
            else g.setColor(darkColor);

            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 5, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 5, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 5, 35);
            if (getProgress() > 21843) g.setColor(lightColor);
            else g.setColor(darkColor);

            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 320, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 320, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 320, 35);
            if (getProgress() > 29124) g.setColor(lightColor);
            else g.setColor(darkColor);

            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 275, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 275, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 275, 35);

            // The remaining thresholds keep adding 7281: 36405, 43686, 50967 and 58248.
            int threshold2 = 29124 + 7281;
            if (getProgress() > threshold2) g.setColor(lightColor);
            else g.setColor(darkColor);
            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 230, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 230, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 230, 35);

            threshold2 += 7281;
            if (getProgress() > threshold2) g.setColor(lightColor);
            else g.setColor(darkColor);
            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 185, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 185, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 185, 35);

            threshold2 += 7281;
            if (getProgress() > threshold2) g.setColor(lightColor);
            else g.setColor(darkColor);
            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 140, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 140, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 140, 35);

            if (getProgress() > threshold2 + 7281) g.setColor(lightColor);
            else g.setColor(darkColor);
            g.drawArc(centerX - (diameter - 2 >> 1), centerY - (diameter - 2 >> 1), diameter - 2, diameter - 2, startAngle + 95, 35);
            g.drawArc(centerX - (diameter >> 1), centerY - (diameter >> 1), diameter, diameter, startAngle + 95, 35);
            g.drawArc(centerX - (diameter + 2 >> 1), centerY - (diameter + 2 >> 1), diameter + 2, diameter + 2, startAngle + 95, 35);
        }
    }

    /**
     * Outlines the target area of the board.
     */
    public final void drawTargetOutline(Graphics g, int offX, int offY, int color, int number, int multiplier) {
        // Clips to the viewport and marks SpriteSheet.clipDirty, since this method changes the
        // clip.
        g.setClip(GameScreen.viewport.x, GameScreen.viewport.y,
                GameScreen.viewport.width, GameScreen.viewport.height);
        SpriteSheet.clipDirty = true;

        // The outline follows the board, so it is shifted by the aim offset like the board image.
        int scaledX = fixedMul(posX, boardScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = fixedMul(posY, boardScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        g.setColor(color);

        // The outer bull is outlined as a full circle of radius RING_SINGLE_INNER around the board
        // centre.
        if (number == 25) {
            // Draw outer bull ring
            int radiusFixed = fixedMul(RING_SINGLE_INNER, boardScale);
            int radiusX = radiusFixed < 0 ? -((-radiusFixed) >> 16) : radiusFixed >> 16;
            int radiusFixedY = fixedMul(RING_SINGLE_INNER, boardScale);
            int radiusY = radiusFixedY < 0 ? -((-radiusFixedY) >> 16) : radiusFixedY >> 16;
            int diameterFixed = fixedMul(fixedMul(RING_SINGLE_INNER, 131072), boardScale);
            int diameterX = diameterFixed < 0 ? -((-diameterFixed) >> 16) : diameterFixed >> 16;
            int diameterFixedY = fixedMul(fixedMul(RING_SINGLE_INNER, 131072), boardScale);
            int diameterY = diameterFixedY < 0 ? -((-diameterFixedY) >> 16) : diameterFixedY >> 16;
            g.drawArc(offX - radiusX + intX, offY - radiusY + intY, diameterX, diameterY, 0, 360);
            return;
        }

        // The inner bull is outlined as a full circle of radius RING_BULL.
        if (number == 50) {
            // Draw inner bull ring
            int radiusFixed = fixedMul(RING_BULL, boardScale);
            int radiusX = radiusFixed < 0 ? -((-radiusFixed) >> 16) : radiusFixed >> 16;
            int radiusFixedY = fixedMul(RING_BULL, boardScale);
            int radiusY = radiusFixedY < 0 ? -((-radiusFixedY) >> 16) : radiusFixedY >> 16;
            int diameterFixed = fixedMul(fixedMul(RING_BULL, 131072), boardScale);
            int diameterX = diameterFixed < 0 ? -((-diameterFixed) >> 16) : diameterFixed >> 16;
            int diameterFixedY = fixedMul(fixedMul(RING_BULL, 131072), boardScale);
            int diameterY = diameterFixedY < 0 ? -((-diameterFixedY) >> 16) : diameterFixedY >> 16;
            g.drawArc(offX - radiusX + intX, offY - radiusY + intY, diameterX, diameterY, 0, 360);
            return;
        }

        // Compute zone arc parameters
        int fullCircle = FixedMath.parseFixed("360.0");
        // Converts the wedge position into degrees measured the other way round, (20 - pos) × 360
        // / 20, then adds 81 and wraps into 0..359 for drawArc's start angle.
        int zoneStart = (int) (((long) fixedMul(1310720 - WEDGE_POSITIONS[number - 1], fullCircle) << 16) / 1310720L);
        zoneStart = (zoneStart < 0 ? -((-zoneStart) >> 16) : zoneStart >> 16) + 81;
        while (zoneStart < 0) zoneStart += 360;
        while (zoneStart > 359) zoneStart -= 360;

        // 360 over 20 wedges gives an 18-degree span.
        int zoneSpan = (int) (((long) fixedMul(65536, fullCircle) << 16) / 1310720L);
        zoneSpan = zoneSpan < 0 ? -((-zoneSpan) >> 16) : zoneSpan >> 16;

        // Angles of the two wedge edges in full rotation
        int arcStart = (int) (((long) fixedMul(WEDGE_POSITIONS[number - 1] - 32768 + 1310720, 16777216) << 16) / 1310720L);
        while (arcStart < 0) arcStart += 16777217;
        while (arcStart > 16777216) arcStart -= 16777217;
        // The two wedge edges lie half a wedge (32768) either side of the entry; the start edge
        // adds 20.0 so that it stays positive before wrapping.
        int arcEnd = (int) (((long) fixedMul(WEDGE_POSITIONS[number - 1] + 32768, 16777216) << 16) / 1310720L);
        while (arcEnd < 0) arcEnd += 16777217;
        while (arcEnd > 16777216) arcEnd -= 16777217;

        int innerRing;
        int outerRing;
        // A single outlines the whole wedge from the outer bull edge to the outer double edge; a
        // treble or a double outlines only its ring band.
        if (multiplier == 3) {
            innerRing = RING_TREBLE_IN;
            outerRing = RING_TREBLE_OUT;
        } else if (multiplier == 2) {
            innerRing = RING_DOUBLE_IN;
            outerRing = RING_DOUBLE_OUT;
        } else {
            innerRing = RING_SINGLE_INNER;
            outerRing = RING_DOUBLE_OUT;
        }

        // Arcs at the inner and outer radii form the curved sides of the outline.
        int innerOff = toScreen(innerRing);
        int innerSize = toScreen(fixedMul(innerRing, 131072));
        g.drawArc(offX - innerOff + intX, offY - innerOff + intY, innerSize, innerSize, zoneStart, zoneSpan);
        int outerOff = toScreen(outerRing);
        int outerSize = toScreen(fixedMul(outerRing, 131072));
        g.drawArc(offX - outerOff + intX, offY - outerOff + intY, outerSize, outerSize, zoneStart, zoneSpan);

        // The radial sides run from the inner to the outer radius along each edge angle; Y is
        // negated because screen y grows downward.
        int startCos = FixedMath.sin(arcStart);
        int startSin = -FixedMath.sin(arcStart + 4194304);
        g.drawLine(toScreen(fixedMul(innerRing, startCos)) + offX + intX,
                toScreen(fixedMul(innerRing, startSin)) + offY + intY,
                toScreen(fixedMul(outerRing, startCos)) + offX + intX,
                toScreen(fixedMul(outerRing, startSin)) + offY + intY);

        int endCos = FixedMath.sin(arcEnd);
        int endSin = -FixedMath.sin(arcEnd + 4194304);
        g.drawLine(toScreen(fixedMul(innerRing, endCos)) + offX + intX,
                toScreen(fixedMul(innerRing, endSin)) + offY + intY,
                toScreen(fixedMul(outerRing, endCos)) + offX + intX,
                toScreen(fixedMul(outerRing, endSin)) + offY + intY);
    }

    /**
     * Draw a text label at the target position on the field.
     */
    public final void drawLabel(Graphics g, int offX, int offY, int number, String label, int labelRadius, boolean framed, int frameColor) {
        g.setClip(GameScreen.viewport.x, GameScreen.viewport.y,
                GameScreen.viewport.width, GameScreen.viewport.height);
        SpriteSheet.clipDirty = true;

        // The label follows the board, so it is shifted by the aim offset.
        int scaledX = fixedMul(posX, boardScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = fixedMul(posY, boardScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        // The bulls have no wedge and get no label.
        if (number == 25 || number == 50) return;

        // The wedge's centre angle, offset by 20.0 so that it stays positive before wrapping.
        int arcStart = (int) (((long) fixedMul(WEDGE_POSITIONS[number - 1] + 1310720, 16777216) << 16) / 1310720L);
        while (arcStart < 0) arcStart += 16777217;
        while (arcStart > 16777216) arcStart -= 16777217;

        int tx = FixedMath.sin(arcStart);
        // The same orientation as drawTargetOutline's edges, with Y negated for the screen.
        int ty = -FixedMath.sin(arcStart + 4194304);

        // labelRadius is in board units, scaled to pixels here.
        int labelX = fixedMul(fixedMul(labelRadius, tx), boardScale);
        int lx = (labelX < 0 ? -((-labelX) >> 16) : labelX >> 16) + offX + intX;

        int labelY = fixedMul(fixedMul(labelRadius, ty), boardScale);
        int labelYi = labelY < 0 ? -((-labelY) >> 16) : labelY >> 16;

        // Half the font height is subtracted so that the text is centred vertically on the point.
        DartsMatch.drawCenteredText(g, SceneManager.boldFont, label, lx, labelYi + offY + intY - SceneManager.boldFont.getHeight() / 2, framed, frameColor);
    }

    /**
     * Draws the board, the aim ring and the thrown darts.
     */
    public final void drawAll(Graphics g, int offX, int offY) {
        // Pixel offset of the board from the aim, added to everything drawn on the board.
        int scaledX = fixedMul(posX, boardScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = fixedMul(posY, boardScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        // The backing is larger than the board by the size of DartsMatch.mainRect and is centred
        // on the same point.
        int w = DartsMatch.dartboardSprite.getFrameWidth(0) + DartsMatch.mainRect.width;
        int h = DartsMatch.dartboardSprite.getFrameHeight(0) + DartsMatch.mainRect.height;

        DartsMatch.tileImage(g, DartsMatch.boardBacking, MainMenu.tournamentTier, offX - (w) / 2 + intX, offY - (h) / 2 + intY, w, h, DartsMatch.levelColors[MainMenu.tournamentTier]);
        DartsMatch.dartboardSprite.drawFrame(g, 0, offX - DartsMatch.dartboardSprite.getFrameWidth(0) / 2 + intX, offY - DartsMatch.dartboardSprite.getFrameHeight(0) / 2 + intY);
        // The aim ring and the darts are drawn after the board so that they appear on top of it.
        drawAimRing(g, offX, offY);
        drawDarts(g, offX, offY);
    }

    /**
     * Draw the collected points and the dart in flight.
     */
    public void drawDarts(Graphics g, int offX, int offY) {
        int scaledX = fixedMul(posX, boardScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = fixedMul(posY, boardScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        // Only slots below dartsThrown are drawn as landed darts, each marker centred on its point
        // using its frame's size.
        for (int i = 0; i < dartsThrown; i++) {
            int px = fixedMul(dartPositions[i][0], boardScale);
            px = px < 0 ? -((-px) >> 16) : px >> 16;

            int py = fixedMul(dartPositions[i][1], boardScale);
            py = py < 0 ? -((-py) >> 16) : py >> 16;

            int markerType = dartFrames[i];
            DartsMatch.dartInBoard.drawFrame(g, markerType, offX + intX + px - (DartsMatch.dartInBoard.getFrameWidth(markerType) >> 1), offY + intY + py - (DartsMatch.dartInBoard.getFrameHeight(markerType) >> 1));
        }

        // Draw the dart at its current interpolated position
        if (stage == 3 && DartsMatch.dartSprite != null) {
            // During the flight, the dart sprite follows currentPoint and is drawn raised by the
            // offset that GameScreen.toScreenY(20) returns.
            int tx = fixedMul(currentPoint[0], boardScale);
            tx = tx < 0 ? -((-tx) >> 16) : tx >> 16;

            int ty = fixedMul(currentPoint[1], boardScale);
            ty = ty < 0 ? -((-ty) >> 16) : ty >> 16;

            DartsMatch.dartSprite.drawFrame(g, flightFrame, offX + intX + tx - (DartsMatch.dartSprite.getFrameWidth(flightFrame) >> 1), offY + intY + ty - GameScreen.toScreenY(20));
        }
    }

    /**
     * Draw the game's scoreboard or title in the bottom panel.
     */
    public abstract void drawBottomPanel(Graphics g);

    /**
     * Write controller state to save stream.
     */
    public void save(DataOutputStream out) throws IOException {
        // The write order must match load exactly: targets, players, four per-player entries,
        // three dart positions, counters, three score and ring pairs, then the stage and its
        // limit.
        out.writeInt(targetNumber);
        out.writeInt(targetMultiplier);
        out.writeInt(currentPlayer);
        out.writeInt(playerCount);
        out.writeBoolean(againstComputer);
        for (int i = 0; i < 4; i++) {
            out.writeInt(playerScores[i]);
            out.writeInt(lastTurnTotals[i]);
            out.writeInt(steadiness[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(dartPositions[i][0]);
            out.writeInt(dartPositions[i][1]);
        }
        out.writeInt(dartsThrown);
        out.writeInt(dartsLeft);
        for (int i = 0; i < 3; i++) {
            out.writeInt(dartScores[i]);
            out.writeByte(dartRings[i]);
        }
        // Only the stage number and its limit are stored; elapsed is not.
        out.writeInt(stage);
        out.writeInt(limit);
    }

    /**
     * Read controller state from save stream.
     */
    public void load(DataInputStream in) throws IOException {
        // Reads in the same order as save. The stage is restored directly, without running
        // enterStage.
        targetNumber = in.readInt();
        targetMultiplier = in.readInt();
        currentPlayer = in.readInt();
        playerCount = in.readInt();
        againstComputer = in.readBoolean();
        for (int i = 0; i < 4; i++) {
            playerScores[i] = in.readInt();
            lastTurnTotals[i] = in.readInt();
            steadiness[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            dartPositions[i][0] = in.readInt();
            dartPositions[i][1] = in.readInt();
        }
        dartsThrown = in.readInt();
        dartsLeft = in.readInt();
        for (int i = 0; i < 3; i++) {
            dartScores[i] = in.readInt();
            dartRings[i] = in.readByte();
        }
        stage = in.readInt();
        limit = in.readInt();
    }
}
