/*
 * Draws a Swing border shaped as a filled speech bubble. The border fills the band between the
 * bubble outline and the component's content with the border colour. Outside the bubble it fills
 * with the parent's background, so the rounded corners and the optional pointer stand out. The
 * insets are computed once from thickness, radius and pointer size, and both getBorderInsets
 * methods report them.
 */
package uy.lormera.agesic.firma.cliente.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * Borde de globo de texto: un rectángulo redondeado con una punta en el lado izquierdo, a
 * pointerPad pixels del borde superior. Una punta de tamaño 0 no se dibuja.
 */
public class TextBubbleBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final Color color;
    private final int thickness;
    private final int radius;
    private final int pointerPad;
    private final int pointerSize;
    private final Insets insets;

    public TextBubbleBorder(Color color, int thickness, int radius, int pointerSize) {
        this(color, thickness, radius, 0, pointerSize);
    }

    public TextBubbleBorder(Color color, int thickness, int radius, int pointerPad, int pointerSize) {
        this.color = color;
        this.thickness = thickness;
        this.radius = radius;
        this.pointerPad = pointerPad;
        this.pointerSize = pointerSize;
        // For example, thickness 2, radius 16 and pointerSize 0, as used in step 2, give 2 + 8 =
        // 10 pixels on each side. The pointer adds its width to the left inset only.
        int margen = thickness + radius / 2;
        this.insets = new Insets(margen, margen + pointerSize, margen, margen);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // A clone is returned, so a caller that changes the Insets cannot alter the border's
        // shared insets.
        return (Insets) this.insets.clone();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets destino) {
        destino.set(this.insets.top, this.insets.left, this.insets.bottom, this.insets.right);
        return destino;
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }

    /**
     * Pinta el globo con el color del borde entre su contorno y el contenido, y fuera del globo
     * el fondo del contenedor, para que se vean las esquinas redondeadas y la punta.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Drawing happens on a copy of the graphics context, so the antialiasing hint and colour
        // do not leak back to the caller. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The rounded rectangle starts after the pointer's width. Subtracting 1 from width and
        // height keeps the shape inside the painted area.
        Area globo = new Area(new RoundRectangle2D.Double(x + this.pointerSize, y, width - this.pointerSize - 1, height - 1, this.radius, this.radius));
        if (this.pointerSize > 0) {
            Polygon punta = new Polygon();
            // The pointer's base lies thickness pixels inside the rectangle's left edge so it
            // overlaps the rectangle. Its tip sits at x, halfway down the pointer below
            // pointerPad.
            punta.addPoint(x + this.pointerSize + this.thickness, y + this.pointerPad);
            punta.addPoint(x, y + this.pointerPad + this.pointerSize / 2);
            punta.addPoint(x + this.pointerSize + this.thickness, y + this.pointerPad + this.pointerSize);
            globo.add(new Area(punta));
        }
        // Without a parent there is no background to use, so the corners are left unpainted.
        if (c.getParent() != null) {
            Area fuera = new Area(new Rectangle(x, y, width, height));
            fuera.subtract(globo);
            g2.setColor(c.getParent().getBackground());
            g2.fill(fuera);
        }
        // Removing the content area leaves only the ring between the outline and the insets, so
        // the component's own painting is not covered.
        globo.subtract(new Area(new Rectangle(x + this.insets.left, y + this.insets.top,
                width - this.insets.left - this.insets.right, height - this.insets.top - this.insets.bottom)));
        g2.setColor(this.color);
        g2.fill(globo);
        g2.dispose();
    }
}
