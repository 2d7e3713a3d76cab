package esign;

/**
 * Definition für Texturkoord-Knoten.
 */
public interface TexCoords extends TypedNamed
{

    void setValues(float values[]);

    /**
     * Gibt Texturkoordinaten zurück.
     * @return Koordinatenarray.
     */
    float[] getValues();
}
