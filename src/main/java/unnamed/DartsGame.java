/*
 * Runs 501 darts rules on top of the aiming controller: a three-dart turn, checkout hints, busts,
 * 180 and nine-dart messages, and a per-player steadiness value. startApproach clears the turn
 * total when no dart has been thrown yet and shows a checkout route when one fits. onDartLanded
 * scores each dart and sets turnPhase, messageId and limit, which updateLanded reads to return to
 * stage 0, pass to the next player after the third dart, or move to stage 5 once a leg is won.
 * chooseTarget picks an aim from the same checkout table or from a set-up rule, and
 * drawBottomPanel draws the score table beside the running turn total.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// a game state class handling following turns in darts and managing statistics
public final class DartsGame extends AimController {
    // info about darts game
    public int	turnTotal	= 0;
    /**
     * Darts thrown by each player in the current leg, with four slots indexed up to playerCount;
     * turnTotal above is the points scored so far in the current turn, cleared at a new turn and
     * on a bust.
     */
    public int	legDarts[]		= new int[4];

    public final void startGame( int players, int firstPlayer )
    {
        // Set ahead of the base start so dartsPerTurn already holds 3 while super.startGame runs.
        dartsPerTurn = 3;
        super.startGame( players, firstPlayer );
        for( int k = 0 ; k < playerCount ; k++ )
        {
            // Every player begins on 501; lastTurnTotals starts at 90 as the baseline the first
            // turn is compared against in the steadiness update, and legDarts counts from zero for
            // the nine-dart check.
            playerScores[k] = 501;
            lastTurnTotals[k] = 90;
            steadiness[k] = 0;
            legDarts[k] = 0;
        }
    }

    // checks for possible checkout combo for the user to move on
    // returns index into the checkout table if successful or -1
    public final int checkoutIndex()
    {
        int checkoutIdx = -1;

        // rem is what the player would still need after the darts already thrown this turn, e.g.
        // 170 left with 60 thrown gives 110; masking with 0xff reads each table entry as 0..255
        // and the first equal entry is taken.
        int rem = playerScores[currentPlayer] - turnTotal;
        for( int k = 0 ; k < DartsMatch.scores.length ; k++ )
        {
            int score;
            if( ( score = ( DartsMatch.scores[k] & 0xff ) ) == rem )
            {
                checkoutIdx = k;
                break;
            }
        }

        // The match is kept only if its dart count fits the darts left of a three-dart turn: after
        // one dart, a two-dart route is accepted and a three-dart route is not.
        if( checkoutIdx != -1 && DartsMatch.dartCounts[checkoutIdx] <= 3 - dartsThrown )
        {
            return checkoutIdx;
        }
        else
        {
            return -1;
        }
    }

    // returns whether input value is a single, double, triple or none
    public final int multiplierFor( int score, boolean finishing )
    {
        // Values up to 20 are singles, except that an even value on a finishing dart reads as a
        // double (16 finishing gives 2, i.e. D8). Above 20 doubles are tested before triples, so
        // 24 gives D12 not T8, 57 gives T19, 60 gives T20 because 30 is over 20, and 25 or 50 give
        // 0.
        if( score <= 20 )
        {
            return ( finishing && score == ( score / 2 ) * 2 ) ? 2 : 1;
        }
        else if( score == ( score / 2 ) * 2 && ( score / 2 <= 20 ) )
        {
            return 2;
        }
        else if( score == ( score / 3 ) * 3 && ( score / 3 <= 20 ) )
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }

    // formats a description of this value as a throw
    public final String describeThrow( int score, boolean finishing )
    {
        String res;

        // Example: 16 as the last dart of a route becomes D8, as an earlier dart S16; a 0 result
        // is a bull, where 25 reads Outer Bull and any other value Bull.
        int type = multiplierFor( score, finishing );
        if( type == 1 )
        {
            res = "S" + score;
        }
        else if( type == 2 )
        {
            res = "D" + ( score / 2 );
        }
        else if( type == 3 )
        {
            res = "T" + ( score / 3 );
        }
        else if( score == 25 )
        {
            res = "Outer Bull";
        }
        else
        {
            res = "Bull";
        }
        return res;
    }

    public final void startApproach()
    {
        super.startApproach();
        // No dart thrown yet means a new turn, so the total left from the previous turn is cleared
        // before checkoutIndex uses it.
        if( dartsThrown == 0 )
        {
            turnTotal = 0;
        }

        int ci;
        if( ( ci = checkoutIndex() ) != -1 )
        {
            // The hint is text 118 followed by one label per dart of the route; only the last
            // label is formatted as a finishing dart, so an even value up to 20 shows as a double
            // there.
            String text = Text.getString( 118 );

            int count = DartsMatch.dartCounts[ci];
            for( int k = 0 ; k < count ; k++ )
            {
                text += " " + describeThrow( DartsMatch.darts[k][ci], ( k == count - 1 ) );
            }

            // 327680 is five times the 65536 used as the base wait in onDartLanded.
            DartsMatch.showMessage( text, true, 327680, 1 );
        }
    }

    // darts specific state handling
    private int turnPhase;
    /**
     * turnPhase (0 the turn goes on, 1 the leg is won) and messageId are written by onDartLanded
     * and read by updateLanded; messageId holds what showMessage returned for this dart, or -1 if
     * it raised none.
     */
    private int messageId;

    public final void onDartLanded()
    {
        // The dart is scored and added first, since the bust test reads the new turnTotal and
        // dartRings for this same slot; legDarts grows even when the dart busts.
        dartScores[dartsThrown] = scoreDart( endPoint );
        turnTotal += dartScores[dartsThrown];
        legDarts[currentPlayer]++;

        // Reset so messageId only ever refers to a message raised by this dart. A bust follows
        // when the turn would leave exactly 1, go below zero, or reach zero on a dart whose ring
        // is neither 0 nor 5; e.g. 40 left and 41 scored leaves -1.
        messageId = -1;

        // check for bust
        if( ( playerScores[currentPlayer] == turnTotal && dartRings[dartsThrown] != 0 && dartRings[dartsThrown] != 5 ) || playerScores[currentPlayer] - turnTotal == 1 || playerScores[currentPlayer] - turnTotal < 0 )
        {
            // bust
            messageId = DartsMatch.showMessage( Text.getString( 119 ), false, 98304, 1 );

            // fill the remaining throw slots with the last throw
            for( int k = dartsThrown + 1 ; k < dartsPerTurn ; k++ )
            {
                // Each unused slot copies the previous slot's position and frame, so every slot
                // after the busting dart holds the same values as it.
                dartPositions[k][0] = dartPositions[k - 1][0];
                dartPositions[k][1] = dartPositions[k - 1][1];

                dartFrames[k] = dartFrames[k - 1];
            }

            // end the turn without scoring
            turnTotal = 0;
            // dartsThrown 2 plus the increment in the else branch gives 3, equal to dartsPerTurn,
            // so updateLanded closes the turn and subtracts the zeroed total; zeroing first also
            // stops the checkout test below from passing on a busted exact finish.
            dartsThrown = 2;
            dartsLeft = 0;
        }

        if( playerScores[currentPlayer] == turnTotal ) // user checked out
        {
            // user won this leg
            playerScores[currentPlayer] = 0;

            // turnPhase 1 makes updateLanded go to stage 5 once elapsed passes limit, skipping the
            // turn-end bookkeeping.
            turnPhase = 1;
            limit = 65536;

            // nine-dart finish
            if( legDarts[currentPlayer] == 9 )
            {
                // A nine-dart finish doubles the wait to 131072 and replaces messageId with that
                // of text 121.
                limit = 131072;
                messageId = DartsMatch.showMessage( Text.getString( 121 ), false, limit, 1 );
                return;
            }
        }
        else
        {
            // next throw
            dartsThrown++;

            // check to see if the user scored 180 (highlight)
            if( turnTotal == 180 )
            {
                // 180 needs three darts of 60, so this message only comes at the end of a turn;
                // the wait rises to 196608, three times the normal 65536.
                messageId = DartsMatch.showMessage( Text.getString( 120 ), false, 196608, 1 );
                limit = 196608;
            }
            else
            {
                limit = 65536;
            }

            turnPhase = 0;
        }
    }

    public final void updateLanded()
    {
        if( turnPhase == 0 )
        {
            // A dart's result is handled only once DartsMatch.isMessageNewerThan(messageId) is
            // true and elapsed has passed the limit set in onDartLanded; until then this branch
            // does nothing.
            boolean showMsg = ( DartsMatch.isMessageNewerThan( messageId ) && elapsed > limit );

            if( showMsg )
            {
                if( dartsThrown == dartsPerTurn )
                {
                    // The turn is compared with the same player's previous turn, and the shift is
                    // done on the magnitude to keep the sign. Example: 100 after 90 gives 10,
                    // turned below into raw 2560 (10 << 8); a drop of 30 gives -7680.
                    int total = turnTotal - lastTurnTotals[currentPlayer];
                    // 16.16 fixed point: change in turn score divided by 256
                    total = ( int )( ( ( long )( total < 0 ? -( -total << 16 ) : ( total << 16 ) ) << 16 ) / 16777216L );

                    // The clamp keeps steadiness within 0..65536, so repeated good turns saturate
                    // at 65536 and poor ones stop at 0.
                    steadiness[currentPlayer] += total;
                    steadiness[currentPlayer] = steadiness[currentPlayer] < 0 ? 0 : ( steadiness[currentPlayer] > 65536 ? 65536 : steadiness[currentPlayer] );

                    lastTurnTotals[currentPlayer] = turnTotal;
                    // The score is only deducted here, after the third dart; during the turn
                    // playerScores keeps the start-of-turn value, which is why checkoutIndex and
                    // chooseTarget subtract turnTotal themselves.
                    playerScores[currentPlayer] = playerScores[currentPlayer] - turnTotal;

                    // Advance and wrap into 0..playerCount-1; with 3 players, player 2 passes to
                    // player 0.
                    currentPlayer++;

                    while( currentPlayer < 0 )
                    {
                        currentPlayer += playerCount;
                    }
                    while( currentPlayer > playerCount - 1 )
                    {
                        currentPlayer -= playerCount;
                    }

                    // In hot-seat play the next player is announced with a 1-based number between
                    // texts 95 and 96.
                    if( isHotSeat() )
                    {
                        DartsMatch.showMessage( Text.getString( 95 ) + " " + ( currentPlayer + 1 ) + " " + Text.getString( 96 ), true, 131072, 0 );
                    }
                }

                // Stage 0 is set after every dart once its wait is over, not just after the third.
                setStage( 0 );
            }
        }
        else if( turnPhase == 1 )
        {
            // After a checkout only the timer matters: stage 5 follows once elapsed passes limit,
            // with no message check.
            if( elapsed > limit )
            {
                setStage( 5 );
            }
        }
    }

    // picks the target to aim at for the remaining score
    public final void chooseTarget()
    {
        // A reachable checkout wins, and the aim is that route's first dart.
        int ci = checkoutIndex();

        if( ci != -1 )
        {
            // there is a checkout possible; bulls are aimed at directly
            if( DartsMatch.darts[0][ci] == 25 || DartsMatch.darts[0][ci] == 50 )
            {
                targetNumber = DartsMatch.darts[0][ci];
                targetMultiplier = 1;
            }
            else
            {
                // Only a one-dart route treats the value as finishing, so 16 alone aims at D8
                // while 16 opening a longer route aims at S16; 60 aims at T20 either way.
                boolean singleDart = DartsMatch.dartCounts[ci] == 1;

                targetMultiplier = multiplierFor( DartsMatch.darts[0][ci], singleDart );
                targetNumber = DartsMatch.darts[0][ci] / targetMultiplier;
            }
        }
        else
        {
            // there is no checkout possible for this cycle
            int rem = playerScores[currentPlayer] - turnTotal;
            // Without a checkout: above 61 always aim at T20; exactly 50 aims at the bull with
            // multiplier 0; an even remainder up to 40 aims at its double, e.g. 32 gives D16.
            if( rem > 61 )
            {
                targetNumber = 20;
                targetMultiplier = 3;
            }
            else if( rem == 50 )
            {
                targetNumber = 50;
                targetMultiplier = 0;
            }
            else if( ( rem & 0x1 ) == 0 && rem <= 40 )
            {
                targetNumber = rem >> 1;
                targetMultiplier = 2;
            }
            else
            {
                // Otherwise the aim is to leave 2, so curr is the part to score now; curr 25
                // (remainder 27) is taken with the outer bull.
                int curr = rem - 2;
                if( curr == 25 )
                {
                    targetNumber = 25;
                    targetMultiplier = 0;
                }
                else
                {
                    // checking for a straight leave
                    int index = 0;
                    // The empty loop leaves index at curr / 3 rounded down; since rem is at most
                    // 61 here, index never exceeds 19.
                    for( index = 0 ; ( index + 1 ) * 3 <= curr ; index++ )
                    {
                    }

                    // The triple is used if what it leaves of curr is even, else one triple lower.
                    // Example: rem 55 gives curr 53, index 17, leftover 2, so T17; rem 45 gives
                    // curr 43, index 14, leftover 1, so T13.
                    if( index != 0 && ( ( curr - ( index * 3 ) ) & 0x1 ) == 0 )
                    {
                        targetNumber = index;
                        targetMultiplier = 3;
                    }
                    else if( index > 1 )
                    {
                        targetNumber = index - 1;
                        targetMultiplier = 3;
                    }
                    else
                    {
                        // Reached only when curr is below 6; index becomes curr / 2 rounded down
                        // and an even leftover picks that double.
                        for( index = 0 ; ( index + 1 ) * 2 <= curr ; index++ )
                        {
                        }

                        if( index != 0 && ( ( curr - ( index * 2 ) ) & 0x1 ) == 0 )
                        {
                            targetNumber = index;
                            targetMultiplier = 2;
                        }
                        else
                        {
                            // This loop leaves index equal to curr, so rem 3 gives curr 1 and aims
                            // at S1.
                            for( index = 0 ; index + 1 <= curr ; index++ )
                            {
                            }

                            targetNumber = index;
                            targetMultiplier = 1;
                        }
                    }
                }
            }
        }
    }

    public final int getWinner()
    {
        // Returns the first player whose score is 0, meaning they checked out, or -1 while the leg
        // is still open.
        int display = -1;

        for( int k = 0 ; k < playerCount ; k++ )
        {
            if( playerScores[k] == 0 )
            {
                display = k;
                break;
            }
        }

        return display;
    }

    /**
     * Forces a leg result: the winner's score becomes 0 and every other player goes back to 501.
     */
    public final void setWinner( int winner )
    {
        for( int k = 0 ; k < playerCount ; k++ )
        {
            if( k != winner )
            {
                playerScores[k] = 501;
            }
            else
            {
                playerScores[k] = 0;
            }
        }
    }

    public final void drawBottomPanel( Graphics g )
    {
        String left = "Legs";
        String right = "501";

        // txOffsetY centres small text vertically in a row; its magnitude times 8 is the
        // horizontal padding used between columns.
        int txOffsetY = ( DartsMatch.scoreLeftFill.getFrameHeight( 0 ) - SceneManager.smallFont.getHeight() ) / 2;
        int txHeaderOffsetX = ( txOffsetY < 0 ? -txOffsetY : txOffsetY ) * 8;
        int markerOffsetY = ( DartsMatch.scoreLeftFill.getFrameHeight( 0 ) - 7 ) / 2;

        // calculate the widths of the columns and the panel
        int nameWidth = txHeaderOffsetX * 3 + SceneManager.smallFont.measureWidth( "Barneveld" ) + 7;
        // The name column fits a fixed sample name plus three paddings and 7 pixels for the
        // marker; the score column is sized by the width of "501", which is never drawn, and
        // "Legs" is the only header text.
        short sideWidth = DartsMatch.scorePartition.getFrameWidth( 0 );
        short legsWidth = SceneManager.smallFont.measureWidth( left );
        short scoreWidth = SceneManager.smallFont.measureWidth( right );
        int countWidth = txHeaderOffsetX * 3 + legsWidth + scoreWidth;
        int width = nameWidth + sideWidth + countWidth;

        // The panel is right-aligned, so px is its left edge; the turn total is later centred in
        // the space to its left.
        int px = GameScreen.screenWidth - width;

        short headerY = DartsMatch.bottomRect.y;

        // draw header
        DartsMatch.tileImage( g, DartsMatch.scoreHeader, 0, px, headerY, width, DartsMatch.scoreHeader.getFrameHeight( 0 ), 0 );
        int headerTextY = headerY + ( DartsMatch.scoreHeader.getFrameHeight( 0 ) - SceneManager.smallFont.getHeight() ) / 2;
        SceneManager.smallFont.drawText( g, left, px + nameWidth + sideWidth + txHeaderOffsetX, headerTextY, viewport );
        int py = headerY + DartsMatch.scoreHeader.getFrameHeight( 0 );

        // draw one row per player
        for( int k = 0 ; k < playerCount ; k++ )
        {
            // Each row tiles the name cell, the partition and the count cell to their column
            // widths; names come through playerIndexes, counts by seat index k.
            DartsMatch.tileImage( g, DartsMatch.scoreLeftFill, 0, px, py, nameWidth, DartsMatch.scoreLeftFill.getFrameHeight( 0 ), 10263708 );
            SceneManager.smallFont.drawText( g, DartsMatch.displayNames[DartsMatch.playerIndexes[k]], px + txHeaderOffsetX, py + txOffsetY, viewport );
            DartsMatch.tileImage( g, DartsMatch.scorePartition, 0, px + nameWidth, py, sideWidth, DartsMatch.scorePartition.getFrameHeight( 0 ), 0 );
            DartsMatch.tileImage( g, DartsMatch.scoreRightFill, 0, px + nameWidth + sideWidth, py, countWidth, DartsMatch.scoreRightFill.getFrameHeight( 0 ), 2701162 );

            String set = "" + DartsMatch.legsWon[k];
            int setX = px + nameWidth + sideWidth + txHeaderOffsetX + ( legsWidth - SceneManager.smallFont.measureWidth( set ) ) / 2;
            SceneManager.smallFont.drawText( g, set, setX, py + txOffsetY, viewport );

            String leg;
            // In stage 5 every score column shows 0, not only the winner's.
            if( stage != 5 )
            {
                leg = "" + playerScores[k];
            }
            else
            {
                leg = "0";
            }
            int legX = px + nameWidth + sideWidth + txHeaderOffsetX * 2 + legsWidth + ( scoreWidth - SceneManager.smallFont.measureWidth( leg ) ) / 2;
            SceneManager.smallFont.drawText( g, leg, legX, py + txOffsetY, viewport );

            // marker for the current player
            if( currentPlayer == k )
            {
                // A 7-pixel white square with a black outline sits at the right end of the name
                // cell, inside the padding.
                int markerX = px + nameWidth - ( txHeaderOffsetX + 7 );
                int markerY = py + markerOffsetY;
                g.setColor( 16777215 );
                g.fillRect( markerX, markerY, 7, 7 );
                g.setColor( 0 );
                g.drawRect( markerX, markerY, 7, 7 );
            }
            py += DartsMatch.scoreLeftFill.getFrameHeight( 0 );
        }

        // draw total
        if( stage != 5 )
        {
            // Hidden in stage 5; otherwise the running turn total is centred horizontally left of
            // the panel and vertically in bottomRect.
            int x = ( px - SceneManager.boldFont.measureWidth( "" + turnTotal ) ) >> 1;
            int y = ( DartsMatch.bottomRect.height - SceneManager.boldFont.getHeight() ) >> 1;
            SceneManager.boldFont.drawText( g, "" + turnTotal, x, DartsMatch.bottomRect.y + y, viewport );
        }
    }

    // save/load game progress
    public final void save( DataOutputStream out ) throws IOException
    {
        // Written after the base state and read back in the same order by load; load's loop reads
        // as many legDarts values as playerCount holds after super.load, so it must equal the
        // count at save time.
        super.save( out );
        out.writeInt( turnTotal );
        for( int k = 0 ; k < playerCount ; k++ )
        {
            out.writeInt( legDarts[k] );
        }
    }

    public final void load( DataInputStream in ) throws IOException
    {
        super.load( in );
        turnTotal = in.readInt();
        for( int k = 0 ; k < playerCount ; k++ )
        {
            legDarts[k] = in.readInt();
        }
    }
}
