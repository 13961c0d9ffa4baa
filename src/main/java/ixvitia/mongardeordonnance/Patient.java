package ixvitia.mongardeordonnance;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A profile: its identity, its picture and its medical file. PATH is the profile's file name in
 * the profiles folder, or "-1" for no profile.
 */
public class Patient {
    String PATH;
    boolean NEW;
    String Nom;
    String Prenom;
    String Age;
    String Sexe;
    String Taille;
    String Poids;
    String Img;
    Medicament[] Medicaments;
    Medecin[] Medecins;
    Pharmacie[] Pharmacies;
    Ordonnance[] Ordonnances;
    PostIt[] PostIts;
    Hypersensibilite[] Hypersensibilites;
    Pathologie[] Pathologies;

    public Patient() {
        // "-1" marks a profile with no file yet; NEW stays true until CreateFile has run.
        PATH = "-1";
        NEW = true;
        Nom = "";
        Prenom = "";
        Age = "";
        Sexe = "";
        Taille = "";
        Poids = "";
        Img = "";
        Medicaments = new Medicament[0];
        Medecins = new Medecin[0];
        Pharmacies = new Pharmacie[0];
        Ordonnances = new Ordonnance[0];
        PostIts = new PostIt[0];
        Hypersensibilites = new Hypersensibilite[0];
        Pathologies = new Pathologie[0];
    }

    /**
     * Reads the profile file; the arrays are kept as read, with the PRD_NUM numbering set there.
     */
    public Patient(String path) {
        // The profile is read into a second Patient and its fields are taken over, so the arrays
        // are the very ones the reader built.
        Patient p = new FileTools().ReadXMLPatient(path);
        PATH = p.PATH;
        NEW = p.NEW;
        Nom = p.Nom;
        Prenom = p.Prenom;
        Age = p.Age;
        Sexe = p.Sexe;
        Taille = p.Taille;
        Poids = p.Poids;
        Img = p.Img;
        Medicaments = p.Medicaments;
        Medecins = p.Medecins;
        Pharmacies = p.Pharmacies;
        Ordonnances = p.Ordonnances;
        PostIts = p.PostIts;
        Hypersensibilites = p.Hypersensibilites;
        Pathologies = p.Pathologies;
    }

    /**
     * Writes the profile file; a new profile gets its file, named after the first name, in PATH.
     */
    public void CreateFile() {
        new FileTools().WriteXMLPatient(this);
        // NEW is cleared only once the write call has returned.
        NEW = false;
    }

    public void DeleteFile() {
        new FileTools().DeleteProfile(PATH);
    }

    public Bitmap getRoundBitmap(int size) {
        return getRoundBitmap(new FileTools().ImgPath + "/" + Img, size);
    }

    /**
     * The picture in the given file, cut to its centred square and drawn as a disc of size pixels,
     * or of the picture's own size before layout (size 0); null when there is no picture.
     */
    public Bitmap getRoundBitmap(String path, int size) {
        // A size of 0 or less asks the decoder for Integer.MAX_VALUE instead, never for 0.
        Bitmap bitmap = FileTools.decodeSampledBitmapFromResource(path, size > 0 ? size : Integer.MAX_VALUE);
        if (bitmap == null) return null;
        // Centred square crop: a 600x300 picture gives side 300, cut from x 150, y 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0) size = side;
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Centre and radius are floats, so an odd size such as 101 gives 50.5 and the disc still
        // spans the whole bitmap.
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }
}
