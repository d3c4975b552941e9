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
    public SpriteSheet arrowSprite;
    // --- Field width constants (fixed-point) ---
    public static final int SCALE_FACTOR = FixedMath.parseFixed("0.451"); // board size used for screen scaling
    public static final int FIELD_RADIUS = FixedMath.parseFixed("0.2255");
    public static final int FIELD_RADIUS_SQ = toFixed(FIELD_RADIUS, FIELD_RADIUS);

    // Radial thresholds for scoring regions
    public static final int RING_BULL = FixedMath.parseFixed("0.006");         // inner bull edge
    public static final int RING_SINGLE_INNER = FixedMath.parseFixed("0.017"); // outer bull edge
    public static final int RING_TREBLE_IN = FixedMath.parseFixed("0.094");    // treble inner edge
    public static final int RING_TREBLE_OUT = FixedMath.parseFixed("0.104");   // treble outer edge
    public static final int RING_DOUBLE_IN = FixedMath.parseFixed("0.154");    // double inner edge
    public static final int RING_DOUBLE_OUT = FixedMath.parseFixed("0.165");   // double outer edge

    public static final int RING_BULL_SQ = toFixed(RING_BULL, RING_BULL);
    public static final int RING_SINGLE_INNER_SQ = toFixed(RING_SINGLE_INNER, RING_SINGLE_INNER);
    public static final int RING_TREBLE_IN_SQ = toFixed(RING_TREBLE_IN, RING_TREBLE_IN);
    public static final int RING_TREBLE_OUT_SQ = toFixed(RING_TREBLE_OUT, RING_TREBLE_OUT);
    public static final int RING_DOUBLE_IN_SQ = toFixed(RING_DOUBLE_IN, RING_DOUBLE_IN);
    public static final int RING_DOUBLE_OUT_SQ = toFixed(RING_DOUBLE_OUT, RING_DOUBLE_OUT);

    // --- Aim state ---
    public int initialSteps = 3;
    public int mode = 0;
    public int phase = 2;
    public boolean active = true;
    public int[] stepsA = new int[4];
    public int[] stepsB = new int[4];
    public int[] stepWeights = new int[4];
    public int[] startPoint = new int[2];
    public int[] endPoint = new int[2];
    public int[] currentPoint = new int[2];
    public int[][] points = new int[3][2];
    public int[] pointTypes = new int[3];
    public int pointCount;                     // index of latest placed point
    public int remaining = initialSteps;
    public int[] pointScores = new int[3];
    public byte[] pointKinds = new byte[3];
    public int displayValue = 0;
    public int radius;
    public int tolerance;
    public static Rect theme;

    // --- Board numbers in wedge order ---
    public static final int[] ANGLE_TABLE = new int[]{20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5};

    // --- Wedge position of each board number, in twentieths of a turn (fixed-point) ---
    public static final int[] ANGLE_OFFSETS = new int[]{65536, 524288, 655360, 196608, 1245184, 327680, 786432, 917504, 1114112, 393216, 983040, 1179648, 262144, 1048576, 458752, 851968, 589824, 131072, 720896, 0};

    // --- Aim radius for a single, a double and a treble, indexed by rank - 1 ---
    public static final int[] SPEED_FACTORS = new int[]{toFixed(RING_TREBLE_OUT + RING_DOUBLE_IN, 32768), toFixed(RING_DOUBLE_IN + RING_DOUBLE_OUT, 32768), toFixed(RING_TREBLE_IN + RING_TREBLE_OUT, 32768)};

    // --- Internal state ---
    public int stage = -1;
    public int elapsed = 0;
    public int prevElapsed = 0;
    public int limit = 0;

    // --- Utility arrays for direction calculations ---
    private int[] diff = new int[2];
    private int[] dirUp = new int[]{0, 65536};
    private int[] dirRight = new int[]{65536, 0};
    private int[] dirLeft = new int[]{0, -65536};
    private int[] dirDown = new int[]{-65536, 0};

    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public int hitResult;
    public int rank;
    public int powerScale;

    public int resultScore;
    public int resultKind;

    // ---- Fixed-point helpers ----

    /**
     * Multiplies two 16.16 fixed-point values.
     */
    private static int toFixed(int a, int b) {
        return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
    }

    /**
     * Scales a board distance to whole screen pixels.
     */
    private int toScreen(int value) {
        int scaled = toFixed(value, powerScale);
        return scaled < 0 ? -((-scaled) >> 16) : scaled >> 16;
    }

    // ---- Animation helpers ----

    public final int getProgress() {
        if (limit < 0) {
            return elapsed;
        }
        return (int) (((long) elapsed << 16) / limit);
    }

    public final int pickIndex(int size) {
        int scaled = toFixed(size << 16, getProgress());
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
    public void reset() {
        limit = 65536; // 1.0 scaled
        int baseStep, maxStep;
        if (remaining == 0) {
            remaining = initialSteps;
            pointCount = 0;
            pointKinds[2] = 0;
            pointKinds[1] = 0;
            pointKinds[0] = 0;
            pointScores[2] = 0;
            pointScores[1] = 0;
            pointScores[0] = 0;
            targetX = 0;
            targetY = 0;
            baseStep = 0;
            maxStep = 4096;
            DartsMatch.setScrollTarget(65536);
        } else {
            baseStep = 0;
            maxStep = 2048;
            targetX = posX;
            targetY = posY;
        }

        int angle = rangeValue(0, 16777216);  // 0 to full rotation
        int mag = rangeValue(1024, maxStep);

        int cosVal = toFixed(mag, FixedMath.interpolate(angle));
        int sinVal = toFixed(mag, FixedMath.interpolate(angle + 4194304)); // 90 degree offset
        targetX += cosVal;
        targetY += sinVal;
        displayValue = baseStep;
    }

    /**
     * Runs the set-up of the stage that was just entered.
     */
    public final void enterStage() {
        switch (stage) {
            case 0:
                reset();
                return;
            case 1:
                limit = 524288;
                return;
            case 2:
                recordShot();
                remaining--;
                limit = 2048;
                return;
            case 3:
                limit = 8192;
                return;
            case 4:
                SoundPlayer.stopMusic(1);
                SoundPlayer.playTrack(1, 1, false, 1);
                onStageEnter();
                return;
            case 5:
                limit = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Hook run when the dart has finished its flight.
     */
    public void onStageEnter() {
    }

    /**
     * Advances the current stage by the given time step.
     */
    public final void advance(int deltaTime) {
        prevElapsed = elapsed;
        elapsed += deltaTime;

        switch (stage) {
            case 0: // ease the aim toward the target position
                posX += toFixed(targetX - posX, 16384); // 0.25
                posY += toFixed(targetY - posY, 16384);
                if (targetX - posX > -16 && targetX - posX < 16 &&
                        targetY - posY > -16 && targetY - posY < 16 &&
                        elapsed > limit) {
                    setStage(1);
                    return;
                }
                break;

            case 1: // aiming with a wobbling hand
            {
                boolean moved = false;
                if ((Panel.isPressed(2) && !isPlayerAiming())
                        || (isPlayerAiming() && targetX > posX)) {
                    posX += toFixed(deltaTime, 6553); // 0.1
                    moved = true;
                }
                if ((Panel.isPressed(4) && !isPlayerAiming())
                        || (isPlayerAiming() && targetX < posX)) {
                    posX -= toFixed(deltaTime, 6553);
                    moved = true;
                }
                if ((Panel.isPressed(1) && !isPlayerAiming())
                        || (isPlayerAiming() && targetY > posY)) {
                    posY += toFixed(deltaTime, 6553);
                    moved = true;
                }
                if ((Panel.isPressed(8) && !isPlayerAiming())
                        || (isPlayerAiming() && targetY < posY)) {
                    posY -= toFixed(deltaTime, 6553);
                    moved = true;
                }

                int mult1 = 65536 - stepWeights[mode];
                int baseSpeed = moved ? 128 : 256;
                int steadySpeed = toFixed(toFixed(baseSpeed, elapsed), mult1);
                if (steadySpeed < 0) steadySpeed = 0;
                if (steadySpeed > 2048) steadySpeed = 2048;

                int angleParam = toFixed(elapsed, 16777216); // full cycle
                while (angleParam < 0) angleParam += 16777217;
                while (angleParam > 16777216) angleParam -= 16777217;

                int wobbleAngle = toFixed(FixedMath.interpolate(angleParam), 4194304);
                while (wobbleAngle < 0) wobbleAngle += 16777217;
                while (wobbleAngle > 16777216) wobbleAngle -= 16777217;
                int sinResult = toFixed(FixedMath.interpolate(wobbleAngle), 131072); // 2.0

                int cosVal = toFixed(sinResult, deltaTime);
                posX += toFixed(cosVal, steadySpeed);

                int wobbleAngleY = toFixed(elapsed, 4194304) + 4194304;
                while (wobbleAngleY < 0) wobbleAngleY += 16777217;
                while (wobbleAngleY > 16777216) wobbleAngleY -= 16777217;
                int cosResult = toFixed(FixedMath.interpolate(wobbleAngleY), 131072);

                int sinVal = toFixed(cosResult, deltaTime);
                posY += toFixed(sinVal, steadySpeed);

                // Clamp to field
                posX = posX > -FIELD_RADIUS ? posX : -FIELD_RADIUS;
                posX = posX < FIELD_RADIUS ? posX : FIELD_RADIUS;
                posY = posY > -FIELD_RADIUS ? posY : -FIELD_RADIUS;
                posY = posY < FIELD_RADIUS ? posY : FIELD_RADIUS;

                // Update radius (jitter amount)
                int normalized = elapsed;
                int duration = 131072;
                while (normalized < 0) normalized += duration - 0 + 1;
                while (normalized > duration) normalized -= duration - 0 + 1;

                int frac = (int) (((long) normalized << 16) / duration);
                frac = FixedMath.interpolate(toFixed(frac, 16777216)); // full sine cycle
                frac = toFixed(frac, frac);
                radius = toFixed(frac, toFixed(4096, mult1)); // * radius scale

                // Automatic aim stops once close to the target and steady enough
                if (isPlayerAiming()) {
                    int dx = targetX - posX;
                    int dy = targetY - posY;
                    int dist = FixedMath.sqrt(toFixed(dx, dx) + toFixed(dy, dy));
                    int tol1 = FixedMath.parseFixed("0.008");
                    int tol2 = FixedMath.parseFixed("0.015");
                    int range = tol1 - tol2;
                    int lo = tol2 + toFixed(tolerance, range);
                    int hi = tol2 + (((tolerance + 6553 ^ range) & 0x8000000) != 0
                            ? -(int) ((long) -(tolerance + 6553) * range >> 16)
                            : (int) ((long) (tolerance + 6553) * range >> 16));
                    boolean allDark = dist < 512 && radius < lo && elapsed > 65536;
                    if (allDark || elapsed > limit) {
                        radius = rangeValue(lo, hi);
                        setStage(2);
                    }
                    return;
                } else if (Panel.isHeld(16) || elapsed > limit) {
                    setStage(2);
                    return;
                }
                break;
            }

            case 2: // instant transition
                setStage(3);
                return;

            case 3: // dart in flight
                updateTarget();
                if (DartsMatch.dartSprite != null) {
                    displayValue = pickIndex(DartsMatch.dartSprite.frameCount);
                }
                if (elapsed > limit) {
                    setStage(4);
                    return;
                }
                break;

            case 4: // update after the dart has landed
                updateFrame();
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
            case 0:
                if (isPlayerAiming()) {
                    advanceState();
                    computeTarget();
                    return;
                }
                break;

            case 3: // dart landed: mark earlier darts lying close to the new one
                elapsed = prevElapsed = limit;
                updateTarget();
                if (DartsMatch.dartSprite != null) {
                    displayValue = DartsMatch.dartSprite.frameCount - 1;
                }
                int sampleIdx = 0;
                for (int i = 0; i < pointCount; i++) {
                    diff[0] = points[i][0] - points[pointCount][0];
                    diff[1] = points[i][1] - points[pointCount][1];
                    int dist = VectorUtil.vectorLength(diff);
                    if (dist < 128) {
                        // find closest cardinal direction for this point vs reference
                        int dot = toFixed(diff[0], dirUp[0]) + toFixed(diff[1], dirUp[1]);
                        pointTypes[i] = 1;
                        int dot2 = toFixed(diff[0], dirRight[0]) + toFixed(diff[1], dirRight[1]);
                        if (dot2 > dot) {
                            pointTypes[i] = 2;
                            dot = dot2;
                        }
                        int dot3 = toFixed(diff[0], dirLeft[0]) + toFixed(diff[1], dirLeft[1]);
                        if (dot3 > dot) {
                            pointTypes[i] = 3;
                            dot = dot3;
                        }
                        int dot4 = toFixed(diff[0], dirDown[0]) + toFixed(diff[1], dirDown[1]);
                        if (dot4 > dot) {
                            pointTypes[i] = 4;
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
        exitStage();
        stage = newStage;
        prevElapsed = 0;
        elapsed = 0;
        enterStage();
    }

    public final int rangeValue(int min, int max) {
        return DartsMatch.randomRange(min, max);
    }

    public AimController() {
        theme = GameScreen.viewport;
        arrowSprite = DartsMatch.mainSprites.getSheet("arrow");
        posX = 0;
        posY = 0;
        powerScale = (int) (((long) (DartsMatch.dartboardSprite.getOffsetX(0) < 0
                ? -(-DartsMatch.dartboardSprite.getOffsetX(0) << 16)
                : DartsMatch.dartboardSprite.getOffsetX(0) << 16) << 16) / SCALE_FACTOR);
    }

    /**
     * Places the dart at a random offset within the current radius.
     */
    public final void recordShot() {
        int angle = rangeValue(0, 16777216);
        int tolerance = rangeValue(radius >> 1, radius);

        int cosVal = toFixed(tolerance, FixedMath.interpolate(angle));
        int sinVal = toFixed(tolerance, FixedMath.interpolate(angle + 4194304));
        endPoint[0] = -posX + cosVal;
        endPoint[1] = -posY + sinVal;
        startPoint[0] = endPoint[0];
        startPoint[1] = endPoint[1];
        points[pointCount][0] = endPoint[0];
        points[pointCount][1] = endPoint[1];
        pointTypes[pointCount] = 0;
    }

    /**
     * Called on every step once the dart has landed.
     */
    public abstract void updateFrame();

    public final void updateTarget() {
        currentPoint[0] = startPoint[0] + toFixed(getProgress(), endPoint[0] - startPoint[0]);
        currentPoint[1] = startPoint[1] + toFixed(getProgress(), endPoint[1] - startPoint[1]);
    }

    /**
     * Start a new aiming session.
     *
     * @param phaseIndex aiming phase; 1 also makes the controller active
     * @param modeIndex  aiming mode
     */
    public void startAim(int phaseIndex, int modeIndex) {
        active = phaseIndex == 1;
        if (phaseIndex == 1) {
            phaseIndex++;
        }

        phase = phaseIndex;
        mode = modeIndex;
        pointCount = 0;
        remaining = 0;
        posX = 0;
        posY = 0;

        int throwRatio = (int) (((long) (DartsMatch.throwsThisLeg + 1 < 0
                ? -(-(DartsMatch.throwsThisLeg + 1) << 16)
                : DartsMatch.throwsThisLeg + 1 << 16) << 16)
                / (DartsMatch.legsToWin[MainMenu.difficulty] < 0
                ? -(-DartsMatch.legsToWin[MainMenu.difficulty] << 16)
                : DartsMatch.legsToWin[MainMenu.difficulty] << 16));
        int ratio = 65536 - toFixed(throwRatio, FixedMath.parseFixed("0.8"));
        int minValue = DartsMatch.levelStarts[MainMenu.difficulty];
        int maxValue = DartsMatch.levelEnds[MainMenu.difficulty];
        int rangeRatio = ((maxValue - minValue ^ ratio) & 0x8000000) != 0
                ? -(int) ((long) -(maxValue - minValue) * ratio >> 16)
                : (int) ((long) (maxValue - minValue) * ratio >> 16);
        int baseValue = maxValue - rangeRatio;

        int skillRatio = (int) (((long) (DartsMatch.skills[DartsMatch.playerIndexes[1]] < 0
                ? -(-DartsMatch.skills[DartsMatch.playerIndexes[1]] << 16)
                : DartsMatch.skills[DartsMatch.playerIndexes[1]] << 16) << 16) / 6553600L);
        tolerance = baseValue + toFixed(rangeRatio, skillRatio);

        setStage(0);
    }

    /**
     * Whether the aim moves by itself toward the target.
     */
    public final boolean isPlayerAiming() {
        return active && mode == 1;
    }

    /**
     * Convert a (dx, dy) position to a score value.
     */
    public final int scorePoint(int[] point) {
        int distSq = toFixed(point[0], point[0]) + toFixed(point[1], point[1]);

        // Inner bull
        if (distSq < RING_BULL_SQ) {
            pointKinds[pointCount] = 0;
            return 50;
        }

        // Outer bull
        if (distSq < RING_SINGLE_INNER_SQ) {
            pointKinds[pointCount] = 1;
            return 25;
        }

        // Numbered wedges up to the double ring
        if (distSq <= RING_DOUBLE_OUT_SQ) {
            int multiplier = 1;
            if (distSq >= RING_TREBLE_IN_SQ && distSq <= RING_TREBLE_OUT_SQ) {
                multiplier = 3;
                pointKinds[pointCount] = 3;
            } else if (distSq >= RING_DOUBLE_IN_SQ && distSq <= RING_DOUBLE_OUT_SQ) {
                multiplier = 2;
                pointKinds[pointCount] = 5;
            } else {
                pointKinds[pointCount] = 4;
            }

            // Determine which wedge (1-20) based on angle
            int ratio = (int) (((long) point[1] << 16) / FixedMath.sqrt(toFixed(point[0], point[0]) + toFixed(point[1], point[1])));
            int dot = FixedMath.sin(ratio);
            dot += 4194304;
            if (point[0] < 0) {
                dot = 8388608 + (8388608 - dot);
            }
            dot += 419430;
            while (dot < 0) dot += 16777217;
            while (dot > 16777216) dot -= 16777217;
            int dot2 = (int) (((long) toFixed(dot, 1310720) << 16) / 16777216L);
            int index = dot2 < 0 ? -((-dot2) >> 16) : dot2 >> 16;
            return ANGLE_TABLE[index] * multiplier;
        }

        // Still on the board, outside the double ring
        if (distSq <= FIELD_RADIUS_SQ) {
            pointKinds[pointCount] = 6;
            return 0;
        }

        // Off the board
        pointKinds[pointCount] = 7;
        return 0;
    }

    /**
     * Score a point and store the result in resultScore/resultKind.
     */
    public final void evaluatePoint(int[] point) {
        resultScore = 0;
        resultKind = 0;
        int distSq = toFixed(point[0], point[0]) + toFixed(point[1], point[1]);

        if (distSq < RING_BULL_SQ) {
            pointKinds[pointCount] = 0;
            resultScore = 50;
            return;
        }
        if (distSq < RING_SINGLE_INNER_SQ) {
            pointKinds[pointCount] = 1;
            resultScore = 25;
            return;
        }
        if (distSq > RING_DOUBLE_OUT_SQ) {
            if (distSq <= FIELD_RADIUS_SQ) {
                pointKinds[pointCount] = 6;
                return;
            }
            pointKinds[pointCount] = 7;
            return;
        }

        // In-ring zone
        if (distSq >= RING_TREBLE_IN_SQ && distSq <= RING_TREBLE_OUT_SQ) {
            resultKind = 3;
            pointKinds[pointCount] = 3;
        } else if (distSq >= RING_DOUBLE_IN_SQ && distSq <= RING_DOUBLE_OUT_SQ) {
            resultKind = 2;
            pointKinds[pointCount] = 5;
        } else {
            resultKind = 1;
            pointKinds[pointCount] = 4;
        }

        int ratio = (int) (((long) point[1] << 16) / FixedMath.sqrt(toFixed(point[0], point[0]) + toFixed(point[1], point[1])));
        int dot = FixedMath.sin(ratio);
        dot += 4194304;
        if (point[0] < 0) {
            dot = 8388608 + (8388608 - dot);
        }
        dot += 419430;
        while (dot < 0) dot += 16777217;
        while (dot > 16777216) dot -= 16777217;
        int dot2 = (int) (((long) toFixed(dot, 1310720) << 16) / 16777216L);
        int index = dot2 < 0 ? -((-dot2) >> 16) : dot2 >> 16;
        resultScore = ANGLE_TABLE[index];
    }

    /**
     * Called when the approach stage of an automatic aim ends.
     */
    public abstract void advanceState();

    public abstract int getAimStyle();

    public abstract void setAimStyle(int style);

    /**
     * Computes the aim target for the intended hit and rank.
     */
    public final void computeTarget() {
        int targetAngle;
        int speedIndex;

        if (hitResult == 50) {
            targetAngle = 0;
            speedIndex = 0;
        } else if (hitResult == 25) {
            targetAngle = 0;
            speedIndex = toFixed(RING_BULL + RING_SINGLE_INNER, 32768);
        } else {
            int base = pointCount < 0 ? -(-pointCount << 16) : pointCount << 16;
            base = toFixed(base, 21845) - 21845; // 1/3 per step
            base += ANGLE_OFFSETS[hitResult - 1] + 1310720; // 20.0

            targetAngle = (int) (((long) toFixed(base, 16777216) << 16) / 1310720L);
            while (targetAngle < 0) targetAngle += 16777217;
            while (targetAngle > 16777216) targetAngle -= 16777217;

            speedIndex = SPEED_FACTORS[rank - 1];
        }

        targetX = FixedMath.interpolate(16777216 - targetAngle);
        targetY = FixedMath.interpolate(targetAngle + 4194304);

        targetX = toFixed(speedIndex, targetX);
        targetY = toFixed(speedIndex, targetY);
    }

    /**
     * Whether this controller is inactive.
     */
    public final boolean isDisabled() {
        return !active;
    }

    public void drawAimRing(Graphics g, int offX, int offY) {
        if (isPlayerAiming()) return;

        g.setClip(GameScreen.viewport.x, GameScreen.viewport.y,
                GameScreen.viewport.width, GameScreen.viewport.height);
        SpriteSheet.clipDirty = true;

        int centerX = offX;
        int centerY = offY;

        if (stage > 0 && stage <= 1) {
            // Black outline cross
            g.setColor(0);
            g.drawLine(centerX - 2, centerY - 1, centerX + 2, centerY - 1);
            g.drawLine(centerX - 2, centerY + 1, centerX + 2, centerY + 1);
            g.drawLine(centerX - 1, centerY + 2, centerX - 1, centerY - 2);
            g.drawLine(centerX + 1, centerY + 2, centerX + 1, centerY - 2);

            // White inner cross
            g.setColor(0xFFFFFF);
            g.drawLine(centerX - 2, centerY, centerX + 2, centerY);
            g.drawLine(centerX, centerY - 2, centerX, centerY + 2);

            // Eight arc segments that light up as the stage progresses
            int radScaled = toFixed(radius, powerScale);
            int diameter = (radScaled < 0 ? -((-radScaled) >> 16) : radScaled >> 16) << 1;
            int blend = (int) (((long) radius << 16) / 4096L);
            int lightColor = ColorUtils.blend(blend, 16777215, 8969727);
            int darkColor = ColorUtils.blend(blend, 16777215, 255);
            int startAngle = 0;

            if (getProgress() > 7281) g.setColor(lightColor);
            else g.setColor(darkColor);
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
    public final void drawTrajectory(Graphics g, int offX, int offY, int color, int targetZone, int pathStyle) {
        g.setClip(GameScreen.viewport.x, GameScreen.viewport.y,
                GameScreen.viewport.width, GameScreen.viewport.height);
        SpriteSheet.clipDirty = true;

        int scaledX = toFixed(posX, powerScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = toFixed(posY, powerScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        g.setColor(color);

        if (targetZone == 25) {
            // Draw outer bull ring
            int r = toFixed(RING_SINGLE_INNER, powerScale);
            int arcAngle = r < 0 ? -((-r) >> 16) : r >> 16;
            int r2 = toFixed(RING_SINGLE_INNER, powerScale);
            int arcAngle2 = r2 < 0 ? -((-r2) >> 16) : r2 >> 16;
            int r3 = toFixed(toFixed(RING_SINGLE_INNER, 131072), powerScale);
            int arcAngle3 = r3 < 0 ? -((-r3) >> 16) : r3 >> 16;
            int r4 = toFixed(toFixed(RING_SINGLE_INNER, 131072), powerScale);
            int arcAngle4 = r4 < 0 ? -((-r4) >> 16) : r4 >> 16;
            g.drawArc(offX - arcAngle + intX, offY - arcAngle2 + intY, arcAngle3, arcAngle4, 0, 360);
            return;
        }

        if (targetZone == 50) {
            // Draw inner bull ring
            int r = toFixed(RING_BULL, powerScale);
            int arcAngle = r < 0 ? -((-r) >> 16) : r >> 16;
            int r2 = toFixed(RING_BULL, powerScale);
            int arcAngle2 = r2 < 0 ? -((-r2) >> 16) : r2 >> 16;
            int r3 = toFixed(toFixed(RING_BULL, 131072), powerScale);
            int arcAngle3 = r3 < 0 ? -((-r3) >> 16) : r3 >> 16;
            int r4 = toFixed(toFixed(RING_BULL, 131072), powerScale);
            int arcAngle4 = r4 < 0 ? -((-r4) >> 16) : r4 >> 16;
            g.drawArc(offX - arcAngle + intX, offY - arcAngle2 + intY, arcAngle3, arcAngle4, 0, 360);
            return;
        }

        // Compute zone arc parameters
        int fullCircle = FixedMath.parseFixed("360.0");
        int zoneStart = (int) (((long) toFixed(1310720 - ANGLE_OFFSETS[targetZone - 1], fullCircle) << 16) / 1310720L);
        zoneStart = (zoneStart < 0 ? -((-zoneStart) >> 16) : zoneStart >> 16) + 81;
        while (zoneStart < 0) zoneStart += 360;
        while (zoneStart > 359) zoneStart -= 360;

        int zoneSpan = (int) (((long) toFixed(65536, fullCircle) << 16) / 1310720L);
        zoneSpan = zoneSpan < 0 ? -((-zoneSpan) >> 16) : zoneSpan >> 16;

        // Angles of the two wedge edges in full rotation
        int arcStart = (int) (((long) toFixed(ANGLE_OFFSETS[targetZone - 1] - 32768 + 1310720, 16777216) << 16) / 1310720L);
        while (arcStart < 0) arcStart += 16777217;
        while (arcStart > 16777216) arcStart -= 16777217;
        int arcEnd = (int) (((long) toFixed(ANGLE_OFFSETS[targetZone - 1] + 32768, 16777216) << 16) / 1310720L);
        while (arcEnd < 0) arcEnd += 16777217;
        while (arcEnd > 16777216) arcEnd -= 16777217;

        int innerRing;
        int outerRing;
        if (pathStyle == 3) {
            innerRing = RING_TREBLE_IN;
            outerRing = RING_TREBLE_OUT;
        } else if (pathStyle == 2) {
            innerRing = RING_DOUBLE_IN;
            outerRing = RING_DOUBLE_OUT;
        } else {
            innerRing = RING_SINGLE_INNER;
            outerRing = RING_DOUBLE_OUT;
        }

        int innerOff = toScreen(innerRing);
        int innerSize = toScreen(toFixed(innerRing, 131072));
        g.drawArc(offX - innerOff + intX, offY - innerOff + intY, innerSize, innerSize, zoneStart, zoneSpan);
        int outerOff = toScreen(outerRing);
        int outerSize = toScreen(toFixed(outerRing, 131072));
        g.drawArc(offX - outerOff + intX, offY - outerOff + intY, outerSize, outerSize, zoneStart, zoneSpan);

        int startCos = FixedMath.interpolate(arcStart);
        int startSin = -FixedMath.interpolate(arcStart + 4194304);
        g.drawLine(toScreen(toFixed(innerRing, startCos)) + offX + intX,
                toScreen(toFixed(innerRing, startSin)) + offY + intY,
                toScreen(toFixed(outerRing, startCos)) + offX + intX,
                toScreen(toFixed(outerRing, startSin)) + offY + intY);

        int endCos = FixedMath.interpolate(arcEnd);
        int endSin = -FixedMath.interpolate(arcEnd + 4194304);
        g.drawLine(toScreen(toFixed(innerRing, endCos)) + offX + intX,
                toScreen(toFixed(innerRing, endSin)) + offY + intY,
                toScreen(toFixed(outerRing, endCos)) + offX + intX,
                toScreen(toFixed(outerRing, endSin)) + offY + intY);
    }

    /**
     * Draw a text label at the target position on the field.
     */
    public final void drawLabel(Graphics g, int offX, int offY, int targetZone, String label, int baseSize, boolean topTier, int alpha) {
        g.setClip(GameScreen.viewport.x, GameScreen.viewport.y,
                GameScreen.viewport.width, GameScreen.viewport.height);
        SpriteSheet.clipDirty = true;

        int scaledX = toFixed(posX, powerScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = toFixed(posY, powerScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        if (targetZone == 25 || targetZone == 50) return;

        int arcStart = (int) (((long) toFixed(ANGLE_OFFSETS[targetZone - 1] + 1310720, 16777216) << 16) / 1310720L);
        while (arcStart < 0) arcStart += 16777217;
        while (arcStart > 16777216) arcStart -= 16777217;

        int tx = FixedMath.interpolate(arcStart);
        int ty = -FixedMath.interpolate(arcStart + 4194304);

        int labelX = toFixed(toFixed(baseSize, tx), powerScale);
        int lx = (labelX < 0 ? -((-labelX) >> 16) : labelX >> 16) + offX + intX;

        int labelY = toFixed(toFixed(baseSize, ty), powerScale);
        int labelYi = labelY < 0 ? -((-labelY) >> 16) : labelY >> 16;

        DartsMatch.drawCenteredText(g, SceneManager.boldFont, label, lx, labelYi + offY + intY - SceneManager.boldFont.getHeight() / 2, topTier, alpha);
    }

    /**
     * Draws the board, the aim ring and the thrown darts.
     */
    public final void drawAll(Graphics g, int offX, int offY) {
        int scaledX = toFixed(posX, powerScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = toFixed(posY, powerScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        int w = DartsMatch.dartboardSprite.getOffsetX(0) + DartsMatch.playerRect.width;
        int h = DartsMatch.dartboardSprite.getOffsetY(0) + DartsMatch.playerRect.height;

        DartsMatch.tileImage(g, DartsMatch.boardBacking, MainMenu.difficulty, offX - (w) / 2 + intX, offY - (h) / 2 + intY, w, h, DartsMatch.levelColors[MainMenu.difficulty]);
        DartsMatch.dartboardSprite.drawFrame(g, 0, offX - DartsMatch.dartboardSprite.getOffsetX(0) / 2 + intX, offY - DartsMatch.dartboardSprite.getOffsetY(0) / 2 + intY);
        drawAimRing(g, offX, offY);
        drawPoints(g, offX, offY);
    }

    /**
     * Draw the collected points and the dart in flight.
     */
    public void drawPoints(Graphics g, int offX, int offY) {
        int scaledX = toFixed(posX, powerScale);
        int intX = scaledX < 0 ? -((-scaledX) >> 16) : scaledX >> 16;
        int scaledY = toFixed(posY, powerScale);
        int intY = scaledY < 0 ? -((-scaledY) >> 16) : scaledY >> 16;

        for (int i = 0; i < pointCount; i++) {
            int px = toFixed(points[i][0], powerScale);
            px = px < 0 ? -((-px) >> 16) : px >> 16;

            int py = toFixed(points[i][1], powerScale);
            py = py < 0 ? -((-py) >> 16) : py >> 16;

            int markerType = pointTypes[i];
            DartsMatch.dartInBoard.drawFrame(g, markerType, offX + intX + px - (DartsMatch.dartInBoard.getOffsetX(markerType) >> 1), offY + intY + py - (DartsMatch.dartInBoard.getOffsetY(markerType) >> 1));
        }

        // Draw the dart at its current interpolated position
        if (stage == 3 && DartsMatch.dartSprite != null) {
            int tx = toFixed(currentPoint[0], powerScale);
            tx = tx < 0 ? -((-tx) >> 16) : tx >> 16;

            int ty = toFixed(currentPoint[1], powerScale);
            ty = ty < 0 ? -((-ty) >> 16) : ty >> 16;

            DartsMatch.dartSprite.drawFrame(g, displayValue, offX + intX + tx - (DartsMatch.dartSprite.getOffsetX(displayValue) >> 1), offY + intY + ty - GameScreen.toScreenY(20));
        }
    }

    /**
     * Draw extra information / GUI overlay.
     */
    public abstract void drawExtra(Graphics g);

    /**
     * Write controller state to save stream.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(hitResult);
        out.writeInt(rank);
        out.writeInt(mode);
        out.writeInt(phase);
        out.writeBoolean(active);
        for (int i = 0; i < 4; i++) {
            out.writeInt(stepsA[i]);
            out.writeInt(stepsB[i]);
            out.writeInt(stepWeights[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(points[i][0]);
            out.writeInt(points[i][1]);
        }
        out.writeInt(pointCount);
        out.writeInt(remaining);
        for (int i = 0; i < 3; i++) {
            out.writeInt(pointScores[i]);
            out.writeByte(pointKinds[i]);
        }
        out.writeInt(stage);
        out.writeInt(limit);
    }

    /**
     * Read controller state from save stream.
     */
    public void load(DataInputStream in) throws IOException {
        hitResult = in.readInt();
        rank = in.readInt();
        mode = in.readInt();
        phase = in.readInt();
        active = in.readBoolean();
        for (int i = 0; i < 4; i++) {
            stepsA[i] = in.readInt();
            stepsB[i] = in.readInt();
            stepWeights[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            points[i][0] = in.readInt();
            points[i][1] = in.readInt();
        }
        pointCount = in.readInt();
        remaining = in.readInt();
        for (int i = 0; i < 3; i++) {
            pointScores[i] = in.readInt();
            pointKinds[i] = in.readByte();
        }
        stage = in.readInt();
        limit = in.readInt();
    }
}
