package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ShipBoard extends AimController {
    public int[][] cells = new int[4][2];

    public final void startAim(int n, int n2) {
        initialSteps = 1;
        super.startAim(n, n2);
        for (int i = 0; i < phase; ++i) {
            stepsA[i] = 1;
            stepWeights[i] = 0;
        }
    }

    public final void onStageEnter() {
        pointScores[pointCount] = scorePoint(endPoint);
        ++pointCount;
        limit = 65536;
    }

    public final void updateFrame() {
        if (elapsed > 65536) {
            cells[mode][0] = points[0][0];
            cells[mode][1] = points[0][1];
            if (mode + 1 >= phase) {
                setStage(5);
                return;
            }
            ++mode;
            if (isDisabled()) {
                DartsMatch.showMessage(new StringBuffer().append("").append(Text.getString(95)).append(" ").append(this.mode + 1).append(" ").append(Text.getString(96)).append("").toString(), true, 131072, 0);
            }
            setStage(0);
        }
    }

    public final void advanceState() {
        hitResult = 50;
        rank = 1;
    }

    // Index of the cell with the smallest squared distance from the origin (16.16 fixed point).
    public final int getAimStyle() {
        int n = 0;
        int n2;
        int n3 = ((((this.cells[0][0] ^ this.cells[0][0]) & 0x8000000) != 0) ? (-(int)((long)-this.cells[0][0] * this.cells[0][0] >> 16)) : ((int)((long)this.cells[0][0] * this.cells[0][0] >> 16))) + ((((this.cells[0][1] ^ this.cells[0][1]) & 0x8000000) != 0) ? (-(int)((long)-this.cells[0][1] * this.cells[0][1] >> 16)) : ((int)((long)this.cells[0][1] * this.cells[0][1] >> 16)));
        for (int i = 1; i < phase; ++i) {
            if ((n2 = ((((this.cells[i][0] ^ this.cells[i][0]) & 0x8000000) != 0) ? (-(int)((long)-this.cells[i][0] * this.cells[i][0] >> 16)) : ((int)((long)this.cells[i][0] * this.cells[i][0] >> 16))) + ((((this.cells[i][1] ^ this.cells[i][1]) & 0x8000000) != 0) ? (-(int)((long)-this.cells[i][1] * this.cells[i][1] >> 16)) : ((int)((long)this.cells[i][1] * this.cells[i][1] >> 16)))) < n3) {
                n = i;
                n3 = n2;
            }
        }
        return n;
    }

    public final void setAimStyle(int n) {
        for (int i = 0; i < phase; ++i) {
            if (i != n) {
                this.cells[i][0] = 655360;
                this.cells[i][1] = 655360;
            }
            else {
                this.cells[i][0] = 0;
                this.cells[i][1] = 0;
            }
        }
    }

    public final void drawExtra(Graphics graphics) {
    }

    public final void save(DataOutputStream dataOutputStream) throws IOException {
        super.save(dataOutputStream);
        for (int i = 0; i < 4; ++i) {
            dataOutputStream.writeInt(this.cells[i][0]);
            dataOutputStream.writeInt(this.cells[i][1]);
        }
    }

    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        for (int i = 0; i < 4; ++i) {
            this.cells[i][0] = dataInputStream.readInt();
            this.cells[i][1] = dataInputStream.readInt();
        }
    }
}
