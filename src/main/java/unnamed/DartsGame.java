package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// a game state class handling following turns in darts and managing statistics
public final class DartsGame extends AimController {
    // info about darts game
    public int	turnTotal	= 0;
    public int	roundCount[]		= new int[4];

    public final void startAim( int initialWeight, int initialHeight )
    {
        initialSteps = 3;
        super.startAim( initialWeight, initialHeight );
        for( int k = 0 ; k < phase ; k++ )
        {
            stepsA[k] = 501;
            stepsB[k] = 90;
            stepWeights[k] = 0;
            roundCount[k] = 0;
        }
    }

    // checks for possible checkout combo for the user to move on
    // returns index into the checkout table if successful or -1
    public final int checkoutIndex()
    {
        int checkoutIdx = -1;

        int rem = stepsA[mode] - turnTotal;
        for( int k = 0 ; k < DartsMatch.scores.length ; k++ )
        {
            int score;
            if( ( score = ( DartsMatch.scores[k] & 0xff ) ) == rem )
            {
                checkoutIdx = k;
                break;
            }
        }

        if( checkoutIdx != -1 && DartsMatch.dartCounts[checkoutIdx] <= 3 - pointCount )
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

        int type = multiplierFor( score, finishing );
        if( type == 1 )
        {
            res = "" + "S" + score + "";
        }
        else if( type == 2 )
        {
            res = "" + "D" + ( score / 2 ) + "";
        }
        else if( type == 3 )
        {
            res = "" + "T" + ( score / 3 ) + "";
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

    public final void reset()
    {
        super.reset();
        if( pointCount == 0 )
        {
            turnTotal = 0;
        }

        int ci;
        if( ( ci = checkoutIndex() ) != -1 )
        {
            String text = "" + Text.getString( 118 ) + "";

            int count = DartsMatch.dartCounts[ci];
            for( int k = 0 ; k < count ; k++ )
            {
                text += " " + describeThrow( DartsMatch.darts[k][ci], ( k == count - 1 ) );
            }

            DartsMatch.showMessage( text, true, 327680, 1 );
        }
    }

    // darts specific state handling
    private int turnPhase;
    private int messageId;

    public final void onStageEnter()
    {
        pointScores[pointCount] = scorePoint( endPoint );
        turnTotal += pointScores[pointCount];
        roundCount[mode]++;

        messageId = -1;

        // check for bust
        if( ( stepsA[mode] == turnTotal && pointKinds[pointCount] != 0 && pointKinds[pointCount] != 5 ) || stepsA[mode] - turnTotal == 1 || stepsA[mode] - turnTotal < 0 )
        {
            // bust
            messageId = DartsMatch.showMessage( "" + Text.getString( 119 ) + "", false, 98304, 1 );

            // fill the remaining throw slots with the last throw
            for( int k = pointCount + 1 ; k < initialSteps ; k++ )
            {
                points[k][0] = points[k - 1][0];
                points[k][1] = points[k - 1][1];

                pointTypes[k] = pointTypes[k - 1];
            }

            // end the turn without scoring
            turnTotal = 0;
            pointCount = 2;
            remaining = 0;
        }

        if( stepsA[mode] == turnTotal ) // user checked out
        {
            // user won this leg
            stepsA[mode] = 0;

            turnPhase = 1;
            limit = 65536;

            // nine-dart finish
            if( roundCount[mode] == 9 )
            {
                limit = 131072;
                messageId = DartsMatch.showMessage( "" + Text.getString( 121 ) + "", false, limit, 1 );
                return;
            }
        }
        else
        {
            // next throw
            pointCount++;

            // check to see if the user scored 180 (highlight)
            if( turnTotal == 180 )
            {
                messageId = DartsMatch.showMessage( "" + Text.getString( 120 ) + "", false, 196608, 1 );
                limit = 196608;
            }
            else
            {
                limit = 65536;
            }

            turnPhase = 0;
        }
    }

    public final void updateFrame()
    {
        if( turnPhase == 0 )
        {
            boolean showMsg = ( DartsMatch.isMessageNewerThan( messageId ) && elapsed > limit );

            if( showMsg )
            {
                if( pointCount == initialSteps )
                {
                    int total = turnTotal - stepsB[mode];
                    // 16.16 fixed point: change in turn score divided by 256
                    total = ( int )( ( ( long )( total < 0 ? -( -total << 16 ) : ( total << 16 ) ) << 16 ) / 16777216L );

                    stepWeights[mode] += total;
                    stepWeights[mode] = stepWeights[mode] < 0 ? 0 : ( stepWeights[mode] > 65536 ? 65536 : stepWeights[mode] );

                    stepsB[mode] = turnTotal;
                    stepsA[mode] = stepsA[mode] - turnTotal;

                    mode++;

                    while( mode < 0 )
                    {
                        mode += phase - 1 - 0 + 1;
                    }
                    while( mode > phase - 1 )
                    {
                        mode -= phase - 1 - 0 + 1;
                    }

                    if( isDisabled() )
                    {
                        DartsMatch.showMessage( "" + Text.getString( 95 ) + " " + ( mode + 1 ) + " " + Text.getString( 96 ) + "", true, 131072, 0 );
                    }
                }

                setStage( 0 );
            }
        }
        else if( turnPhase == 1 )
        {
            if( elapsed > limit )
            {
                setStage( 5 );
            }
        }
    }

    // picks the target to aim at for the remaining score
    public final void advanceState()
    {
        int ci = checkoutIndex();

        if( ci != -1 )
        {
            // there is a checkout possible; bulls are aimed at directly
            if( DartsMatch.darts[0][ci] == 25 || DartsMatch.darts[0][ci] == 50 )
            {
                hitResult = DartsMatch.darts[0][ci];
                rank = 1;
            }
            else
            {
                boolean singleDart = DartsMatch.dartCounts[ci] == 1;

                rank = multiplierFor( DartsMatch.darts[0][ci], singleDart );
                hitResult = DartsMatch.darts[0][ci] / rank;
            }
        }
        else
        {
            // there is no checkout possible for this cycle
            int rem = stepsA[mode] - turnTotal;
            if( rem > 61 )
            {
                hitResult = 20;
                rank = 3;
            }
            else if( rem == 50 )
            {
                hitResult = 50;
                rank = 0;
            }
            else if( ( rem & 0x1 ) == 0 && rem <= 40 )
            {
                hitResult = rem >> 1;
                rank = 2;
            }
            else
            {
                int curr = rem - 2;
                if( curr == 25 )
                {
                    hitResult = 25;
                    rank = 0;
                }
                else
                {
                    // checking for a straight leave
                    int index = 0;
                    for( index = 0 ; ( index + 1 ) * 3 <= curr ; index++ )
                    {
                    }

                    if( index != 0 && ( ( curr - ( index * 3 ) ) & 0x1 ) == 0 )
                    {
                        hitResult = index;
                        rank = 3;
                    }
                    else if( index > 1 )
                    {
                        hitResult = index - 1;
                        rank = 3;
                    }
                    else
                    {
                        for( index = 0 ; ( index + 1 ) * 2 <= curr ; index++ )
                        {
                        }

                        if( index != 0 && ( ( curr - ( index * 2 ) ) & 0x1 ) == 0 )
                        {
                            hitResult = index;
                            rank = 2;
                        }
                        else
                        {
                            for( index = 0 ; index + 1 <= curr ; index++ )
                            {
                            }

                            hitResult = index;
                            rank = 1;
                        }
                    }
                }
            }
        }
    }

    public final int getAimStyle()
    {
        int display = -1;

        for( int k = 0 ; k < phase ; k++ )
        {
            if( stepsA[k] == 0 )
            {
                display = k;
                break;
            }
        }

        return display;
    }

    public final void setAimStyle( int next )
    {
        for( int k = 0 ; k < phase ; k++ )
        {
            if( k != next )
            {
                stepsA[k] = 501;
            }
            else
            {
                stepsA[k] = 0;
            }
        }
    }

    public final void drawExtra( Graphics g )
    {
        String left = "Legs";
        String right = "501";

        int txOffsetY = ( DartsMatch.scoreLeftFill.getOffsetY( 0 ) - SceneManager.smallFont.getHeight() ) / 2;
        int txHeaderOffsetX = ( txOffsetY < 0 ? -txOffsetY : txOffsetY ) * 8;
        int markerOffsetY = ( DartsMatch.scoreLeftFill.getOffsetY( 0 ) - 7 ) / 2;

        // calculate the widths of the columns and the panel
        int nameWidth = txHeaderOffsetX * 3 + SceneManager.smallFont.measureWidth( "Barneveld" ) + 7;
        short sideWidth = DartsMatch.scorePartition.getOffsetX( 0 );
        short legsWidth = SceneManager.smallFont.measureWidth( left );
        short scoreWidth = SceneManager.smallFont.measureWidth( right );
        int countWidth = txHeaderOffsetX * 3 + legsWidth + scoreWidth;
        int width = nameWidth + sideWidth + countWidth;

        int px = GameScreen.screenWidth - width;

        short headerY = DartsMatch.bottomRect.y;

        // draw header
        DartsMatch.tileImage( g, DartsMatch.scoreHeader, 0, px, headerY, width, DartsMatch.scoreHeader.getOffsetY( 0 ), 0 );
        int headerTextY = headerY + ( DartsMatch.scoreHeader.getOffsetY( 0 ) - SceneManager.smallFont.getHeight() ) / 2;
        SceneManager.smallFont.drawText( g, left, px + nameWidth + sideWidth + txHeaderOffsetX, headerTextY, theme );
        int py = headerY + DartsMatch.scoreHeader.getOffsetY( 0 );

        // draw one row per player
        for( int k = 0 ; k < phase ; k++ )
        {
            DartsMatch.tileImage( g, DartsMatch.scoreLeftFill, 0, px, py, nameWidth, DartsMatch.scoreLeftFill.getOffsetY( 0 ), 10263708 );
            SceneManager.smallFont.drawText( g, DartsMatch.displayNames[DartsMatch.playerIndexes[k]], px + txHeaderOffsetX, py + txOffsetY, theme );
            DartsMatch.tileImage( g, DartsMatch.scorePartition, 0, px + nameWidth, py, sideWidth, DartsMatch.scorePartition.getOffsetY( 0 ), 0 );
            DartsMatch.tileImage( g, DartsMatch.scoreRightFill, 0, px + nameWidth + sideWidth, py, countWidth, DartsMatch.scoreRightFill.getOffsetY( 0 ), 2701162 );

            String set = "" + DartsMatch.setWins[k];
            int setX = px + nameWidth + sideWidth + txHeaderOffsetX + ( legsWidth - SceneManager.smallFont.measureWidth( set ) ) / 2;
            SceneManager.smallFont.drawText( g, set, setX, py + txOffsetY, theme );

            String leg;
            if( stage != 5 )
            {
                leg = "" + stepsA[k] + "";
            }
            else
            {
                leg = "0";
            }
            int legX = px + nameWidth + sideWidth + txHeaderOffsetX * 2 + legsWidth + ( scoreWidth - SceneManager.smallFont.measureWidth( leg ) ) / 2;
            SceneManager.smallFont.drawText( g, leg, legX, py + txOffsetY, theme );

            // marker for the current player
            if( mode == k )
            {
                int markerX = px + nameWidth - ( txHeaderOffsetX + 7 );
                int markerY = py + markerOffsetY;
                g.setColor( 16777215 );
                g.fillRect( markerX, markerY, 7, 7 );
                g.setColor( 0 );
                g.drawRect( markerX, markerY, 7, 7 );
            }
            py += DartsMatch.scoreLeftFill.getOffsetY( 0 );
        }

        // draw total
        if( stage != 5 )
        {
            int x = ( px - SceneManager.boldFont.measureWidth( "" + turnTotal + "" ) ) >> 1;
            int y = ( DartsMatch.bottomRect.height - SceneManager.boldFont.getHeight() ) >> 1;
            SceneManager.boldFont.drawText( g, "" + turnTotal + "", x, DartsMatch.bottomRect.y + y, theme );
        }
    }

    // save/load game progress
    public final void save( DataOutputStream out ) throws IOException
    {
        super.save( out );
        out.writeInt( turnTotal );
        for( int k = 0 ; k < phase ; k++ )
        {
            out.writeInt( roundCount[k] );
        }
    }

    public final void load( DataInputStream in ) throws IOException
    {
        super.load( in );
        turnTotal = in.readInt();
        for( int k = 0 ; k < phase ; k++ )
        {
            roundCount[k] = in.readInt();
        }
    }
}
