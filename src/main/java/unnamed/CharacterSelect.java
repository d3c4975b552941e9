/*
 * Runs a character-select screen where each player slot in turn picks a different character, then
 * plays a reveal of all the picks before the match is set up. relayout loads the portraits and
 * resets the shared choice tables. tick reads held keys each tick to move the selection or
 * confirm it. paint draws either the picking carousel (drawSlots) or the reveal (drawConfirmed),
 * depending on confirmed. slotChoices maps a slot to its character and slotAssignments maps a
 * character back to its slot, so the two must stay in step, and relayout must run before paint or
 * input.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class CharacterSelect extends Panel {

    public static  SpriteLoader portraitSet;
    public static  SpriteSheet[] portraitFrames;
    public static  SpriteSheet playerTags;
    public static  SpriteSheet cursorImage;
    /**
     * Number of players choosing: picking ends once currentSlot + 1 reaches it, and the reveal
     * lays out exactly this many portraits.
     */
    public static  int slotCount = 2;
    /**
     * Character index chosen by each slot, or -1 while that slot has not chosen; relayout clears
     * all four and preselects character 0 for slot 0.
     */
    public static  int[] slotChoices = new int[4];
    /**
     * Indexed by character: the slot number that claimed it, or -1 if free; that slot number is
     * also the player-tag frame drawn on the portrait, and the selection moves skip any entry that
     * is not -1.
     */
    public static  int[] slotAssignments;
    /**
     * Slot now choosing; it only counts up, from 0 to slotCount - 1.
     */
    private int currentSlot = 0;
    /**
     * Static layout rows stacked top to bottom by relayout: a black strip, the portrait area, the
     * name bar, then the description list filling the rest.
     */
    private static  int panelY;
    private static  int panelHeight;
    private static  int portraitY;
    private static  int portraitAreaHeight;
    private static  int nameBarY;
    private static  int nameBarHeight;
    public static  ListPanel descriptionList;
    /**
     * False while slots are picking; set by the last slot's confirm, which switches paint to the
     * reveal and makes the next confirm start the match.
     */
    public boolean confirmed = false;
    /**
     * Accumulates Application.deltaTime in tick, is reset to 0 on the final pick, and is read by
     * drawConfirmed as a 16.16 value in which 65536 ends the reveal.
     */
    private int animTimer;

    /**
     * Rebuilds layout, assets and selection state from scratch, so a second call discards any
     * picks made so far.
     */
    public final void relayout() {
        panelY = MainMenu.menuY + GameScreen.toScreenY(0);
        panelHeight = GameScreen.toScreenY(4);
        portraitY = panelY + panelHeight;
        portraitAreaHeight = GameScreen.toScreenY(100);
        nameBarY = portraitY + portraitAreaHeight;
        nameBarHeight = GameScreen.toScreenY(19);

        // One portrait sheet per character, looked up by the lowercased display name; the tables
        // are sized from DartsMatch.surnames, so displayNames must be at least that long.
        portraitSet = new SpriteLoader("/portraits.is", true);
        portraitFrames = new SpriteSheet[DartsMatch.surnames.length];
        slotAssignments = new int[portraitFrames.length];
        for (int i = 0; i < portraitFrames.length; i++) {
            portraitFrames[i] = portraitSet.getSheet(DartsMatch.displayNames[i].toLowerCase());
            slotAssignments[i] = -1;
        }

        // All slots start unchosen, then slot 0 starts on character 0 so drawSlots always has a
        // valid centre index.
        for (int i = 0; i < slotChoices.length; ++i)
            slotChoices[i] = -1;

        currentSlot = 0;
        slotChoices[0] = 0;

        playerTags = MainMenu.menuSpriteSet.getSheet("player-tags");
        cursorImage = MainMenu.menuSpriteSet.getSheet("character-select-cursor");
        // The description list sits under the name bar, runs to this panel's bottom edge and
        // starts 10 pixels from the left.
        descriptionList = new ListPanel();
        descriptionList.textPane.layoutFlags = 3;
        descriptionList.textPane.lineHeight = SceneManager.regularFont.getHeight() - 2;
        descriptionList.bounds.x = 10;
        descriptionList.bounds.y = (short)(nameBarY + nameBarHeight);
        descriptionList.bounds.height = (short)((bounds.y + bounds.height) - descriptionList.bounds.y);
        descriptionList.bounds.width = (short)(GameScreen.screenWidth - 10);
        descriptionList.textPane.removeAll();
        // Shows the preselected character's description; both selection moves repeat these three
        // calls after changing the choice.
        descriptionList.textPane.addText(SceneManager.regularFont, DartsMatch.wrappedDescriptions[slotChoices[currentSlot]]);
        descriptionList.textPane.layoutChildren();
        descriptionList.relayout();
        // playTrack is skipped whenever SoundPlayer.currentIndex is already 1.
        if (SoundPlayer.currentIndex != 1) {
            SoundPlayer.playTrack(0, 1, true, 0);
        }

        confirmed = false;
    }

    /**
     * Drops the loaded sheets and the assignment table; relayout must run again before paint or
     * tick, which both index slotAssignments.
     */
    public final void reset() {
        portraitSet = null;
        cursorImage = null;
        playerTags = null;
        slotAssignments = null;
    }

    /**
     * Only the description list needs layout here; relayout places the portrait rows.
     */
    public final void layoutChildren() {
        descriptionList.layoutChildren();
    }

    /**
     * Draws the picking view: the current slot's choice in the centre with the cursor, the
     * characters just before and after it at the sides, their tags, the name bar and the
     * description.
     */
    public final void drawSlots(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, panelY, GameScreen.screenWidth, panelHeight);
        int midX = GameScreen.screenWidth / 2;

        int gradientStart = 0x152F66;
        int gradientEnd = 0x0E1144;

        // The two gradients use swapped colours, so the portrait background is mirrored about the
        // screen centre.
        ColorUtils.fillGradient(g, 0, portraitY, midX, portraitAreaHeight, gradientStart, gradientEnd, 0);
        ColorUtils.fillGradient(g, midX, portraitY, midX, portraitAreaHeight, gradientEnd, gradientStart, 0);

        int startX = GameScreen.toScreenX(10);
        int spacing = GameScreen.toScreenX(10);
        // Frame 0's offsets serve as portrait width and height, and placement uses character 0's
        // size for every portrait.
        int slotY = portraitY + (portraitAreaHeight - portraitFrames[0].getFrameHeight(0) >> 1);
        // Runs once, so only the next characters either side are drawn: with choice 3, index 2
        // sits at toScreenX(10) from the left and index 4 the same distance from the right edge.
        for (int i = 0; i < 1; i++) {
            int leftIndex = slotChoices[currentSlot] - 1 + i;
            int leftX = startX + (portraitFrames[0].getFrameWidth(0) + spacing) * i;
            // A neighbour past either end of the list is skipped, so choice 0 shows no left
            // portrait.
            if (leftIndex >= 0 && leftIndex < portraitFrames.length) {
                portraitFrames[leftIndex].drawFrame(g, 0, leftX, slotY);
                g.setColor(0x0);
                g.drawRect(leftX, slotY, portraitFrames[leftIndex].getFrameWidth(0), portraitFrames[leftIndex].getFrameHeight(0));
                // A claimed character shows the tag of its slot, centred on the portrait's
                // top-left corner.
                if (slotAssignments[leftIndex] != -1)
                    playerTags.drawFrame(g, slotAssignments[leftIndex], leftX - playerTags.getFrameWidth(slotAssignments[leftIndex]) / 2, slotY - playerTags.getFrameHeight(slotAssignments[leftIndex]) / 2);
            }

            int rightIndex = slotChoices[currentSlot] + 1 - i;
            int rightX = GameScreen.screenWidth - (leftX + portraitFrames[0].getFrameWidth(0));
            if (rightIndex >= 0 && rightIndex < portraitFrames.length) {
                portraitFrames[rightIndex].drawFrame(g, 0, rightX, slotY);
                g.setColor(0x0);
                g.drawRect(rightX, slotY, portraitFrames[rightIndex].getFrameWidth(0), portraitFrames[rightIndex].getFrameHeight(0));
                if (slotAssignments[rightIndex] != -1)
                    playerTags.drawFrame(g, slotAssignments[rightIndex], rightX - playerTags.getFrameWidth(slotAssignments[rightIndex]) / 2, slotY - playerTags.getFrameHeight(slotAssignments[rightIndex]) / 2);
            }
        }

        // The current choice is centred in both axes, and the cursor image is centred on the same
        // point over it.
        int centerX = GameScreen.screenWidth - portraitFrames[0].getFrameWidth(0) >> 1;
        int centerY = portraitY + (portraitAreaHeight - portraitFrames[0].getFrameHeight(0) >> 1);
        int centerIndex = slotChoices[currentSlot];
        portraitFrames[centerIndex].drawFrame(g, 0, centerX, centerY);
        g.setColor(0x0);
        g.drawRect(centerX, centerY, portraitFrames[centerIndex].getFrameWidth(0), portraitFrames[centerIndex].getFrameHeight(0));
        int cursorX = GameScreen.screenWidth - cursorImage.getFrameWidth(0) >> 1;
        int cursorY = portraitY + (portraitAreaHeight - cursorImage.getFrameHeight(0) >> 1);
        cursorImage.drawFrame(g, 0, cursorX, cursorY);
        if (slotAssignments[centerIndex] != -1)
            playerTags.drawFrame(g, slotAssignments[centerIndex], centerX - playerTags.getFrameWidth(slotAssignments[centerIndex]) / 2, centerY - playerTags.getFrameHeight(slotAssignments[centerIndex]) / 2);

        // The current slot's tag blinks with MainMenu.blinkToggle; with one player the second
        // slot shows the last tag frame instead of frame 1.
        if (currentSlot < slotCount && MainMenu.blinkToggle)
            if (MainMenu.playerCount == 1 && currentSlot == 1) {
                playerTags.drawFrame(g, playerTags.frameCount - 1, centerX - playerTags.getFrameWidth(playerTags.frameCount - 1) / 2, centerY - playerTags.getFrameHeight(playerTags.frameCount - 1) / 2);
            } else {
                playerTags.drawFrame(g, currentSlot, centerX - playerTags.getFrameWidth(currentSlot) / 2, centerY - playerTags.getFrameHeight(currentSlot) / 2);
            }

        g.setColor(0x0);
        g.fillRect(0, nameBarY, GameScreen.screenWidth, nameBarHeight);
        String nameText = DartsMatch.skills[centerIndex] + " " + DartsMatch.surnames[centerIndex];
        // Bit 0x100 is set when a lower character exists and 0x200 when a higher one does: choice
        // 0 passes only 0x200 to drawCenteredText, the last choice only 0x100.
        int flags = 0;
        if (slotChoices[currentSlot] > 0)
            flags = 0x100;
        if (slotChoices[currentSlot] < portraitFrames.length - 1)
            flags |= 0x200;
        MainMenu.drawCenteredText(g, SceneManager.regularFont, nameText, nameBarY + (nameBarHeight - SceneManager.regularFont.getHeight() >> 1), flags);

        descriptionList.paint(g);
    }

    public final void paint(Graphics g) {
        if (!confirmed) {
            drawSlots(g);
        } else {
            drawConfirmed(g);
        }
    }

    /**
     * Draws the reveal. While animTimer runs from 0 to 65536, all slots' portraits grow out of a
     * strip at mid-height and slide inward to evenly spaced places. After that they stay still and
     * a prompt blinks.
     */
    public final void drawConfirmed(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, panelY, GameScreen.screenWidth, panelHeight);
        // 16.16 fixed-point arithmetic
        int animAngle = ((animTimer ^ 0x140000) & 0x8000000) != 0
                ? -(int) (-animTimer * 1310720L >> 16)
                : (int) (animTimer * 1310720L >> 16);
        // 1310720 is 20.0 in 16.16, so the angle is 20 times the timer; these loops fold it into
        // 0..0x1000000 before it goes to FixedMath.sin.
        for (; animAngle < 0; animAngle += 0x1000001) ;
        for (; animAngle > 0x1000000; animAngle -= 0x1000001) ;
        // Turns the interpolated value v into (v + 1.0) * 0.5 in 16.16; multiplied by the screen
        // width below, this moves the point where the two gradients meet as the timer runs.
        int animSine = ((0x8000 ^ FixedMath.sin(animAngle) + 65536) & 0x8000000) != 0
                ? -(int) (-32768L * (FixedMath.sin(animAngle) + 65536) >> 16)
                : (int) (32768L * (FixedMath.sin(animAngle) + 65536) >> 16);
        int widthFixed = GameScreen.screenWidth < 0 ? -(-GameScreen.screenWidth << 16) : GameScreen.screenWidth << 16;
        int midProduct = ((widthFixed ^ animSine) & 0x8000000) != 0
                ? -(int) ((long) -widthFixed * animSine >> 16)
                : (int) ((long) widthFixed * animSine >> 16);
        int midX = midProduct < 0 ? -(-midProduct >> 16) : midProduct >> 16;
        int gradientStart = 0x6688AA;
        int gradientEnd = 0xCCDDFF;
        ColorUtils.fillGradient(g, 0, portraitY, midX, portraitAreaHeight, gradientStart, gradientEnd, 0);
        ColorUtils.fillGradient(g, midX, portraitY, GameScreen.screenWidth - midX, portraitAreaHeight, gradientEnd, gradientStart, 0);
        // The width left after slotCount portraits is split into slotCount + 1 equal gaps: a
        // 240-pixel screen with two 60-pixel portraits leaves 120, giving 40-pixel gaps and
        // portraits at x 40 and 140.
        int totalWidth = portraitFrames[0].getFrameWidth(0) * slotCount;
        int freeWidth = GameScreen.screenWidth - totalWidth;
        int freeFixed = freeWidth < 0 ? -(-freeWidth << 16) : freeWidth << 16;
        int gapCount = slotCount + 1;
        int gapFixed = gapCount < 0 ? -(-gapCount << 16) : gapCount << 16;
        int quotient = (int) (((long) freeFixed << 16) / gapFixed);
        int slotSpacing = quotient < 0 ? -(-quotient >> 16) : quotient >> 16;
        int slotY = portraitY + (portraitAreaHeight - portraitFrames[0].getFrameHeight(0) >> 1);
        int slotHalfHeight = 0;
        int stripY = 0;
        // The clip is a strip centred on the portraits' mid-height, half as tall as the portrait
        // times t = animTimer/65536: at 32768 it shows the middle half.
        if (animTimer <= 65536) {
            int progress = (int) (((long) animTimer << 16) / 65536L);
            int halfHeight = portraitFrames[0].getFrameHeight(0) / 2;
            int halfFixed = halfHeight < 0 ? -(-halfHeight << 16) : halfHeight << 16;
            int heightProduct = ((progress ^ halfFixed) & 0x8000000) != 0
                    ? -(int) ((long) -progress * halfFixed >> 16)
                    : (int) ((long) progress * halfFixed >> 16);
            slotHalfHeight = heightProduct < 0 ? -(-heightProduct >> 16) : heightProduct >> 16;
            stripY = slotY + portraitFrames[0].getFrameHeight(0) / 2 - slotHalfHeight;
            // This pushClip is matched by the popClip after the loop, which uses the same
            // animTimer test.
            GameScreen.pushClip(0, stripY, GameScreen.screenWidth, slotHalfHeight * 2);
        }
        for (int i = 0; i < slotCount; i++) {
            int actualSlotIndex = slotChoices[i];
            int pixelX = slotSpacing + i * (portraitFrames[actualSlotIndex].getFrameWidth(0) + slotSpacing);
            int drawX;
            if (animTimer <= 65536) {
                // The centre offset is scaled by 2.0 - t: in the example above the first
                // portrait's centre ends 50 pixels left of screen centre and starts 100 pixels
                // left, at drawX -10.
                int offsetFromCenter = pixelX + portraitFrames[actualSlotIndex].getFrameWidth(0) / 2 - GameScreen.screenWidth / 2;
                int offsetFixed = offsetFromCenter < 0 ? -(-offsetFromCenter << 16) : offsetFromCenter << 16;
                int spread = 131072 - animTimer;
                int offsetProduct = ((offsetFixed ^ spread) & 0x8000000) != 0
                        ? -(int) ((long) -offsetFixed * spread >> 16)
                        : (int) ((long) offsetFixed * spread >> 16);
                drawX = GameScreen.screenWidth / 2 + (offsetProduct < 0 ? -(-offsetProduct >> 16) : offsetProduct >> 16) - portraitFrames[actualSlotIndex].getFrameWidth(0) / 2;
                portraitFrames[actualSlotIndex].drawFrame(g, 0, drawX, slotY);
                g.setColor(0x0);
                // During growth the outline follows the visible strip rather than the full
                // portrait.
                g.drawRect(drawX, stripY, portraitFrames[actualSlotIndex].getFrameWidth(0), slotHalfHeight * 2);
            } else {
                drawX = pixelX;
                portraitFrames[actualSlotIndex].drawFrame(g, 0, drawX, slotY);
                g.setColor(0x0);
                g.drawRect(drawX, slotY, portraitFrames[actualSlotIndex].getFrameWidth(0), portraitFrames[actualSlotIndex].getFrameHeight(0));
            }

            // Tags come from each character's assigned slot, except the second slot with one
            // player, which matches the tag drawSlots blinked.
            if (MainMenu.playerCount == 1 && i == 1) {
                playerTags.drawFrame(g, playerTags.frameCount - 1, drawX - playerTags.getFrameWidth(playerTags.frameCount - 1) / 2, slotY - playerTags.getFrameHeight(playerTags.frameCount - 1) / 2);
            } else {
                playerTags.drawFrame(g, slotAssignments[actualSlotIndex], drawX - playerTags.getFrameWidth(slotAssignments[actualSlotIndex]) / 2, slotY - playerTags.getFrameHeight(slotAssignments[actualSlotIndex]) / 2);
            }
        }

        if (animTimer <= 65536)
            GameScreen.popClip();
        g.setColor(0x0);
        g.fillRect(0, nameBarY, GameScreen.screenWidth, nameBarHeight);
        String prompt = Text.getString(76);
        // The prompt appears only after the reveal has ended, blinking with MainMenu.blinkToggle.
        if (MainMenu.blinkToggle && animTimer > 65536)
            MainMenu.drawCenteredText(g, SceneManager.regularFont, prompt, nameBarY + (nameBarHeight - SceneManager.regularFont.getHeight() >> 1), 0);
    }

    /**
     * Moves to the nearest lower unclaimed character and keeps the choice unchanged if there is
     * none; from 3 with character 2 claimed it lands on 1.
     */
    public final void moveSelectionLeft() {
        int previous = slotChoices[currentSlot];
        do {
            previous--;
            if (previous < 0)
                return;
        }
        while (slotAssignments[previous] != -1);
        slotChoices[currentSlot] = previous;
        descriptionList.textPane.removeAll();
        descriptionList.textPane.addText(SceneManager.regularFont, DartsMatch.wrappedDescriptions[slotChoices[currentSlot]]);
        descriptionList.textPane.layoutChildren();
    }

    /**
     * Same as moving left but toward higher indexes; from -1, as a newly active slot starts, it
     * lands on the first unclaimed character.
     */
    public final void moveSelectionRight() {
        int next = slotChoices[currentSlot];
        do {
            next++;
            if (next >= portraitFrames.length)
                return;
        }
        while (slotAssignments[next] != -1);
        slotChoices[currentSlot] = next;
        descriptionList.textPane.removeAll();
        descriptionList.textPane.addText(SceneManager.regularFont, DartsMatch.wrappedDescriptions[slotChoices[currentSlot]]);
        descriptionList.textPane.layoutChildren();
    }

    /**
     * Runs once per tick: advances animTimer, scrolls the description, then handles at most one
     * held key, checked in the order left, right, confirm.
     */
    public final void tick() {
        animTimer += Application.deltaTime;

        System.out.println("\\\textDescriptionScroll");
        MainMenu.scrollPanel(descriptionList);
        if (Panel.isKeyPressed(2)) {
            if (!confirmed) {
                moveSelectionLeft();
                return;
            }
        } else if (Panel.isKeyPressed(4)) {
            if (!confirmed) {
                moveSelectionRight();
                return;
            }
        } else if (Panel.isKeyPressed(32784)) {
            // Claims the highlighted character before advancing, so the next slot's search skips
            // it: with slot 0 on character 0, slot 1 opens on character 1.
            slotAssignments[slotChoices[currentSlot]] = currentSlot;
            if (!confirmed) {
                if (currentSlot + 1 >= slotCount) {
                    confirmed = true;
                    animTimer = 0;
                } else {
                    currentSlot++;
                    moveSelectionRight();
                }
            } else {
                // A confirm during the reveal copies the picks to DartsMatch.playerIndexes;
                // setupGameMode is skipped when MainMenu.selectedMode is 5.
                for (int i = 0; i < slotCount; i++)
                    DartsMatch.playerIndexes[i] = slotChoices[i];
                if (MainMenu.selectedMode != 5)
                    MainMenu.setupGameMode();
            }
        }
    }
}
