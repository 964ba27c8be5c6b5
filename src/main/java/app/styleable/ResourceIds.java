/*
 * Keeps two kinds of shared static data: int fields holding small positions from 0 to 73, and int
 * arrays of large identifiers that those positions select from. A position means something only
 * against the array it was made for, because the same identifier sits at different offsets in
 * different arrays, and nothing in the class pairs an index field with its array. Fields with no
 * initializer start at 0, the first slot. Every field is public, static and non-final, so any
 * class may reassign an index, replace an array reference or overwrite array elements, and all
 * readers then see the new value. There are no methods, so no call order applies; the values exist
 * once the class is initialized.
 */
package app.styleable;

// Attribute index constants and attribute id arrays used when reading styled view attributes.
public final class ResourceIds {
    /**
     * Index fields are plain ints, not constant variables in the Java sense, so each read fetches
     * the value current at that moment, and a later assignment anywhere changes every lookup that
     * follows. A value of 9 selects the tenth entry and needs an array of at least ten entries;
     * against a shorter array the access raises ArrayIndexOutOfBoundsException.
     */
    public static int valA0 = 9;
    public static int valA1 = 8;
    public static int valA3 = 2;
    public static int valA4 = 4;
    public static int valA5 = 1;
    /**
     * This field and valA5 both hold 1. Equal values do not make two index fields interchangeable:
     * each names a position inside its own array, and position 1 yields a different identifier in
     * each array it is applied to, for example 16843161 in idsi but 16843849 in idsj.
     */
    public static int valA6 = 1;
    public static int valA7 = 9;
    public static int valA8 = 9;
    public static int valA9 = 8;
    public static int valAa = 10;
    public static int valAb = 18;
    /**
     * 72 is the second largest position held by any field, so the array it is used with needs at
     * least 73 entries. Most arrays below are far shorter; idsa, for instance, has 29 entries, so
     * pairing this value with it throws instead of returning an identifier.
     */
    public static int valAc = 72;
    public static int valB0 = 10;
    public static int valB1 = 9;
    /**
     * No initializer, so this field holds Java's default of 0 from class initialization onward,
     * which selects the first entry. Zero is the only position in range for a one-entry array such
     * as idsb, idsc or idsVc, and no position at all is in range for the empty idsd or idsz.
     */
    public static int valB2;
    public static int valB3 = 3;
    public static int valB4 = 5;
    public static int valB5 = 2;
    public static int valB6 = 2;
    public static int valB7 = 10;
    public static int valB8 = 10;
    public static int valB9 = 9;
    public static int valBa = 11;
    public static int valBb = 19;
    /**
     * 73 is the largest position any field here holds. It is exactly the last slot of a 74-entry
     * array such as idshb, whose positions run from 0 through 73; against any array of 73 or fewer
     * entries it throws ArrayIndexOutOfBoundsException.
     */
    public static int valBc = 73;
    public static int valC0 = 11;
    public static int valC1 = 10;
    public static int valC2 = 1;
    public static int valC3 = 4;
    public static int valC4 = 6;
    public static int valC5 = 3;
    public static int valC6 = 3;
    public static int valC7 = 11;
    public static int valC8 = 11;
    public static int valC9 = 10;
    public static int valCa = 12;
    public static int valCb = 20;
    public static int valD0 = 12;
    public static int valD1 = 11;
    public static int valD2 = 2;
    public static int valD3 = 5;
    public static int valD5 = 4;
    public static int valD6 = 4;
    public static int valD7 = 12;
    public static int valD8 = 12;
    public static int valD9 = 11;
    public static int valDa = 13;
    public static int valDb = 21;
    public static int valDc;
    public static int valE0 = 13;
    public static int valE1 = 12;
    public static int valE2 = 3;
    public static int valE3 = 6;
    public static int valE4;
    public static int valE5 = 5;
    public static int valE7 = 13;
    public static int valE9 = 12;
    public static int valEa = 14;
    public static int valEb = 22;
    public static int valEc = 1;
    public static int valF0 = 14;
    public static int valF1 = 13;
    public static int valF2 = 4;
    public static int valF3 = 7;
    public static int valF4 = 1;
    public static int valF5 = 6;
    public static int valF7 = 14;
    public static int valF8;
    public static int valF9 = 13;
    public static int valFa = 15;
    public static int valFb = 23;
    public static int valFc = 2;
    /**
     * Dozens of fields, this one included, rely on the implicit 0 rather than an explicit
     * assignment. The effect is identical, so each of them points at the first entry of whatever
     * array it is used with until some class assigns it another value.
     */
    public static int valG;
    public static int valG0 = 15;
    public static int valG1 = 14;
    public static int valG2 = 5;
    public static int valG3 = 8;
    public static int valG4 = 2;
    public static int valG5 = 7;
    public static int valG7 = 15;
    public static int valG8 = 3;
    public static int valG9 = 14;
    public static int valGa = 16;
    public static int valGb = 24;
    public static int valH = 1;
    public static int valH0 = 16;
    public static int valH1 = 15;
    public static int valH2 = 6;
    public static int valH3 = 9;
    public static int valH4 = 3;
    public static int valH5 = 11;
    public static int valH7 = 16;
    public static int valH8 = 4;
    public static int valH9 = 15;
    public static int valHa = 17;
    public static int valHb = 25;
    public static int valI = 2;
    public static int valI1 = 16;
    public static int valI2 = 7;
    public static int valI3 = 10;
    public static int valI4 = 4;
    public static int valI5 = 12;
    public static int valI7 = 17;
    public static int valI8 = 7;
    public static int valI9 = 16;
    public static int valIa = 18;
    public static int valIb = 26;
    public static int valIc;
    public static int valJ = 3;
    public static int valJ0;
    public static int valJ1 = 17;
    public static int valJ2 = 8;
    public static int valJ3 = 11;
    public static int valJ4 = 5;
    public static int valJ7 = 18;
    public static int valJ8 = 8;
    public static int valJ9 = 17;
    public static int valJa = 19;
    public static int valJb = 27;
    public static int valJc = 1;
    public static int valK = 4;
    public static int valK0 = 1;
    public static int valK1 = 18;
    public static int valK2 = 9;
    public static int valK3 = 12;
    public static int valK4 = 6;
    public static int valK5;
    public static int valK7 = 19;
    public static int valK8 = 9;
    public static int valK9 = 18;
    public static int valKa = 20;
    public static int valKb = 28;
    public static int valKc = 2;
    public static int valL = 5;
    public static int valL0 = 2;
    public static int valL1 = 19;
    public static int valL2 = 10;
    public static int valL3 = 15;
    public static int valL4 = 7;
    public static int valL5 = 1;
    public static int valL7 = 20;
    public static int valL8 = 10;
    public static int valL9 = 19;
    public static int valLa = 21;
    public static int valLb = 29;
    public static int valLc = 3;
    public static int valM = 6;
    public static int valM1 = 20;
    public static int valM2 = 11;
    public static int valM3 = 16;
    public static int valM4 = 8;
    public static int valM5 = 2;
    public static int valM7 = 21;
    public static int valM8 = 11;
    public static int valM9 = 20;
    public static int valMa = 22;
    public static int valMb = 30;
    public static int valMc = 4;
    public static int valN = 7;
    public static int valN0;
    public static int valN1 = 21;
    public static int valN2 = 12;
    public static int valN4 = 9;
    public static int valN5 = 3;
    public static int valN7 = 22;
    public static int valN8 = 16;
    public static int valN9 = 21;
    public static int valNa = 23;
    public static int valNb = 31;
    public static int valNc = 5;
    public static int valO = 8;
    public static int valO0 = 1;
    public static int valO1 = 22;
    public static int valO2 = 13;
    public static int valO3;
    public static int valO4 = 10;
    public static int valO5 = 4;
    public static int valO6;
    public static int valO7 = 23;
    public static int valO8 = 17;
    public static int valO9 = 22;
    public static int valOa = 24;
    public static int valOb = 32;
    public static int valOc = 6;
    public static int valP = 9;
    public static int valP0 = 2;
    public static int valP1 = 23;
    public static int valP2 = 14;
    public static int valP4 = 11;
    public static int valP5 = 6;
    public static int valP6 = 1;
    public static int valP7 = 24;
    public static int valP8 = 24;
    public static int valP9 = 23;
    public static int valPa = 25;
    public static int valPb = 33;
    public static int valPc = 7;
    public static int valQ = 10;
    public static int valQ0 = 3;
    public static int valQ1 = 24;
    public static int valQ2 = 15;
    public static int valQ3;
    public static int valQ4 = 12;
    public static int valQ5 = 7;
    public static int valQ6 = 2;
    public static int valQ7 = 25;
    public static int valQ8 = 27;
    public static int valQ9 = 24;
    public static int valQa = 26;
    public static int valQb = 34;
    public static int valR = 11;
    public static int valR0 = 4;
    public static int valR1 = 25;
    public static int valR2 = 16;
    public static int valR3 = 1;
    public static int valR4 = 13;
    public static int valR5 = 8;
    public static int valR6 = 3;
    public static int valR7 = 26;
    public static int valRb = 35;
    public static int valS = 12;
    public static int valS0 = 5;
    public static int valS1 = 26;
    public static int valS2 = 17;
    public static int valS4 = 14;
    public static int valS5 = 9;
    public static int valS6 = 4;
    public static int valS7 = 27;
    public static int valS8;
    public static int valSa;
    public static int valSb = 36;
    public static int valT = 13;
    public static int valT0 = 6;
    public static int valT1 = 27;
    public static int valT2 = 18;
    public static int valT4 = 15;
    public static int valT5 = 10;
    public static int valT7 = 28;
    public static int valT8 = 1;
    public static int valT9;
    public static int valTa = 1;
    public static int valTb = 37;
    public static int valU = 14;
    public static int valU0 = 7;
    public static int valU1 = 28;
    public static int valU2 = 19;
    public static int valU4 = 16;
    public static int valU6;
    public static int valU7 = 31;
    public static int valU8 = 2;
    public static int valU9 = 1;
    public static int valUa = 2;
    public static int valUb = 38;
    public static int valV = 15;
    public static int valV0 = 8;
    public static int valV1 = 29;
    public static int valV2 = 20;
    public static int valV3;
    public static int valV4 = 19;
    public static int valV6 = 1;
    public static int valV7 = 32;
    public static int valV8 = 3;
    public static int valV9 = 2;
    public static int valVa = 3;
    public static int valVb = 39;
    public static int valW = 16;
    public static int valW0 = 9;
    public static int valW1 = 30;
    public static int valW2 = 21;
    public static int valW3 = 1;
    public static int valW4 = 20;
    public static int valW5;
    public static int valW6 = 2;
    public static int valW7 = 33;
    public static int valW8 = 4;
    public static int valW9 = 3;
    public static int valWa = 4;
    public static int valWb = 40;
    public static int valX = 17;
    public static int valX0 = 10;
    public static int valX1 = 31;
    public static int valX2 = 22;
    public static int valX3 = 2;
    public static int valX4 = 21;
    public static int valX5 = 1;
    public static int valX6 = 3;
    public static int valX7 = 34;
    public static int valX8 = 5;
    public static int valX9 = 4;
    public static int valXa = 5;
    public static int valXb = 41;
    public static int valY = 18;
    public static int valY0 = 11;
    public static int valY1 = 32;
    public static int valY2 = 23;
    public static int valY5 = 2;
    public static int valY6 = 4;
    public static int valY7 = 35;
    public static int valY8 = 6;
    public static int valY9 = 5;
    public static int valYa = 6;
    public static int valYb = 42;
    public static int valZ = 19;
    public static int valZ0 = 12;
    public static int valZ1 = 33;
    public static int valZ4;
    public static int valZ5 = 3;
    public static int valZ6 = 5;
    public static int valZ8 = 7;
    public static int valZ9 = 6;
    public static int valZa = 7;
    public static int valZb = 43;
    public static int vala0 = 20;
    public static int vala1 = 13;
    public static int vala2 = 34;
    public static int vala3;
    public static int vala5 = 1;
    public static int vala6 = 4;
    public static int vala7 = 6;
    public static int vala9 = 8;
    public static int valaa = 7;
    public static int valab = 8;
    public static int valac = 44;
    public static int valb0 = 21;
    public static int valb1 = 14;
    public static int valb2 = 35;
    public static int valb3 = 1;
    public static int valb5 = 2;
    public static int valb7 = 7;
    public static int valb9 = 9;
    public static int valba = 8;
    public static int valbb = 9;
    public static int valbc = 45;
    public static int valc0 = 22;
    public static int valc1 = 15;
    public static int valc2 = 36;
    public static int valc5 = 3;
    public static int valc6;
    public static int valc7 = 8;
    public static int valca = 9;
    public static int valcb = 10;
    public static int valcc = 46;
    public static int vald0 = 23;
    public static int vald1 = 16;
    public static int vald2 = 37;
    public static int vald6 = 1;
    public static int vald7 = 9;
    public static int vald9;
    public static int valdb = 12;
    public static int valdc = 47;
    public static int vale0 = 24;
    public static int vale1 = 17;
    public static int vale2 = 39;
    public static int vale4 = 3;
    public static int vale5 = 1;
    public static int vale7 = 10;
    public static int vale9 = 1;
    public static int valeb = 14;
    public static int valec = 48;
    public static int valf0 = 25;
    public static int valf1 = 18;
    public static int valf2 = 40;
    public static int valf4 = 4;
    public static int valf5 = 2;
    public static int valf6;
    public static int valf7 = 11;
    public static int valf8;
    public static int valf9 = 2;
    public static int valfc = 49;
    public static int valg0 = 26;
    public static int valg1 = 19;
    public static int valg2 = 41;
    public static int valg4 = 5;
    public static int valg5 = 3;
    public static int valg6 = 1;
    public static int valg7 = 12;
    public static int valg9 = 3;
    public static int valgb;
    public static int valgc = 50;
    public static int valh1 = 20;
    public static int valh5 = 4;
    public static int valh7 = 13;
    public static int valh8;
    public static int valh9 = 4;
    public static int valhc = 51;
    public static int vali0 = 1;
    public static int vali1 = 21;
    public static int vali2;
    public static int vali5 = 5;
    public static int vali6;
    public static int vali7 = 14;
    public static int vali8 = 1;
    public static int vali9 = 5;
    public static int valib;
    public static int valic = 52;
    public static int valj0 = 2;
    public static int valj1 = 23;
    public static int valj2 = 1;
    public static int valj5 = 7;
    public static int valj6 = 1;
    public static int valj7 = 15;
    public static int valj9 = 6;
    public static int valjb = 1;
    public static int valjc = 53;
    public static int valk0 = 3;
    public static int valk2 = 2;
    public static int valk5 = 8;
    public static int valk6 = 2;
    public static int valk9 = 9;
    public static int valka;
    public static int valkb = 2;
    public static int valkc = 54;
    public static int vall;
    public static int vall0 = 4;
    public static int vall2 = 3;
    public static int vall5 = 9;
    public static int vall6 = 3;
    public static int vall7;
    public static int vall8;
    public static int vall9 = 10;
    public static int vallb = 3;
    public static int vallc = 55;
    public static int valm = 1;
    public static int valm0 = 5;
    public static int valm2 = 4;
    public static int valm5 = 10;
    public static int valm6 = 4;
    public static int valm7 = 1;
    public static int valma;
    public static int valmb = 4;
    public static int valmc = 56;
    public static int valn = 2;
    public static int valn0 = 6;
    public static int valn1 = 3;
    public static int valn2 = 5;
    public static int valn6 = 5;
    public static int valn7 = 2;
    public static int valn8;
    public static int valn9 = 2;
    public static int valna = 1;
    public static int valnb = 5;
    public static int valnc = 57;
    public static int valo = 3;
    public static int valo0 = 7;
    public static int valo2 = 6;
    public static int valo3;
    public static int valo5;
    public static int valo6 = 6;
    public static int valo7 = 3;
    public static int valo9 = 3;
    public static int valoa = 2;
    public static int valob = 6;
    public static int valoc = 58;
    public static int valp = 4;
    public static int valp0 = 8;
    public static int valp1;
    public static int valp3 = 2;
    public static int valp5 = 1;
    public static int valp7 = 4;
    public static int valp8;
    public static int valp9 = 4;
    public static int valpb = 7;
    public static int valpc = 59;
    public static int valq = 5;
    public static int valq2;
    public static int valq3 = 3;
    public static int valq4;
    public static int valq5 = 2;
    public static int valq6;
    public static int valq7 = 5;
    public static int valq9 = 5;
    public static int valqa;
    public static int valqb = 8;
    public static int valqc = 60;
    public static int valr = 6;
    public static int valr0;
    public static int valr2 = 1;
    public static int valr3 = 4;
    public static int valr4 = 1;
    public static int valr5 = 3;
    public static int valr6 = 1;
    public static int valr8;
    public static int valr9 = 6;
    public static int valra = 1;
    public static int valrb = 9;
    public static int valrc = 61;
    public static int vals = 7;
    public static int vals0 = 1;
    public static int vals1;
    public static int vals2 = 2;
    public static int vals3 = 5;
    public static int vals5 = 4;
    public static int vals6 = 2;
    public static int vals7 = 1;
    public static int vals8 = 1;
    public static int valsa = 2;
    public static int valsb = 10;
    /**
     * In this stretch the values step 59, 60, 61 and then 64. No field anywhere in the class holds
     * 62 or 63, so those two positions are named by no index field here.
     */
    public static int valsc = 64;
    public static int valt = 8;
    public static int valt0 = 2;
    public static int valt1 = 1;
    public static int valt3 = 6;
    public static int valt5 = 5;
    public static int valt7 = 2;
    public static int valt8 = 2;
    public static int valt9;
    public static int valta = 3;
    public static int valtb = 11;
    public static int valtc = 65;
    public static int valu0 = 3;
    public static int valu1 = 2;
    public static int valu2;
    public static int valu5 = 6;
    public static int valu6;
    public static int valu7 = 3;
    public static int valu8 = 3;
    public static int valu9 = 2;
    public static int valua = 4;
    public static int valub = 12;
    public static int valuc = 66;
    public static int valv0 = 4;
    public static int valv1 = 3;
    public static int valv2 = 1;
    public static int valv3;
    public static int valv5 = 7;
    public static int valv6 = 1;
    public static int valv7 = 4;
    public static int valv8 = 4;
    public static int valv9 = 3;
    public static int valva = 5;
    public static int valvb = 13;
    public static int valvc = 67;
    public static int valw;
    public static int valw0 = 5;
    public static int valw1 = 4;
    public static int valw3 = 1;
    public static int valw4;
    public static int valw5 = 8;
    public static int valw6 = 2;
    public static int valw7 = 5;
    public static int valw8 = 5;
    public static int valw9 = 4;
    public static int valwa = 6;
    public static int valwb = 14;
    public static int valwc = 68;
    public static int valx = 1;
    public static int valx0 = 6;
    public static int valx1 = 5;
    public static int valx2;
    public static int valx4 = 1;
    public static int valx5 = 9;
    public static int valx7 = 6;
    public static int valx8 = 6;
    public static int valx9 = 5;
    public static int valxa = 7;
    public static int valxb = 15;
    public static int valxc = 69;
    public static int valy = 2;
    public static int valy0 = 7;
    public static int valy1 = 6;
    public static int valy2 = 1;
    public static int valy3;
    public static int valy4 = 2;
    public static int valy7 = 7;
    public static int valy8 = 7;
    public static int valy9 = 6;
    public static int valya = 8;
    public static int valyb = 16;
    public static int valyc = 70;
    public static int valz0 = 8;
    public static int valz1 = 7;
    public static int valz2 = 2;
    public static int valz3 = 1;
    public static int valz4 = 3;
    public static int valz5;
    public static int valz6;
    public static int valz7 = 8;
    public static int valz8 = 8;
    public static int valz9 = 7;
    public static int valza = 9;
    public static int valzb = 17;
    public static int valzc = 71;
    /**
     * 29 identifiers in ascending order, so positions 0 through 28 are valid. All users share this
     * one array object, so a write such as idsa[0] = x is seen by every later reader. The
     * identifier 2130969097 sits at position 12 here, but at 3 in idsk, 0 in idsm3, 1 in idsn3, 4
     * in idsx3 and 8 in idsr7, so an index worked out for this array cannot be reused for those.
     */
    public static int[] idsa = {2130968669, 2130968677, 2130968678, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130969025, 2130969058, 2130969059, 2130969097, 2130969243, 2130969251, 2130969260, 2130969261, 2130969266, 2130969287, 2130969312, 2130969440, 2130969593, 2130969660, 2130969681, 2130969682, 2130969853, 2130969857, 2130970004, 2130970018};
    /**
     * A single entry, so only position 0 is valid, and any index field holding 1 or more throws
     * here. The same identifier also opens idsj3, idso4 and idsr7, each time at position 0, which
     * is one of the few cases where its offset agrees across arrays.
     */
    public static int[] idsb = {16842931};
    public static int[] idsc = {16843071};
    /**
     * Empty: length 0, so every position, even the default 0, is out of range, and a loop bounded
     * by idsd.length runs zero times. idsz below is built by its own new int[0], so the two are
     * distinct objects and idsd == idsz is false although both are empty.
     */
    public static int[] idsd = new int[0];
    /**
     * Six entries, five of which also occur in idsa; 2130968890 is the one that does not. Offsets
     * differ between the two arrays: 2130969243 is at position 3 here but at 13 in idsa, and
     * 2130970018 is the last entry of both, at 5 here and at 28 there.
     */
    public static int[] idse = {2130968669, 2130968677, 2130968890, 2130969243, 2130969857, 2130970018};
    public static int[] idsf = {2130969129, 2130969293};
    public static int[] idsg = {16842994, 2130968753, 2130968756, 2130969429, 2130969430, 2130969588, 2130969783, 2130969802};
    /**
     * Holds the same six identifiers in the same order as idsfa further down. The two initializers
     * create separate arrays, so an element written into one leaves the other unchanged; while
     * neither is modified, a position valid for one returns the same identifier from the other.
     */
    public static int[] idsh = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two entries. 16843161 is at position 1 here, while idsj and idsga both start with it at
     * position 0, a compact case of one identifier carrying a different index in each array.
     */
    public static int[] idsi = {16842960, 16843161};
    public static int[] idsj = {16843161, 16843849, 16843850, 16843851};
    public static int[] idsk = {16842964, 16843919, 16844096, 2130969097, 2130969130, 2130969418, 2130969419, 2130969420, 2130969843};
    public static int[] idsu = {2130969834, 2130969835, 2130969839, 2130969840};
    public static int[] idsv = {2130969413, 2130969414, 2130969415};
    /**
     * A second zero-length array, so no index is in range, as with idsd. The field itself is not
     * final, so another class can assign it a non-empty array, after which idsz.length and every
     * bounds check against it change.
     */
    public static int[] idsz = new int[0];
    public static int[] idsA = {16843033, 2130969822, 2130970001, 2130970002};
    public static int[] idsB = {16843074, 2130969994, 2130969995, 2130969996};
    public static int[] idsC = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] idsD = {16842804, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130969074, 2130969075, 2130969076, 2130969077, 2130969079, 2130969080, 2130969081, 2130969082, 2130969101, 2130969169, 2130969205, 2130969215, 2130969342, 2130969422, 2130969909, 2130969965};
    /**
     * Well over a hundred entries: two small identifiers first, then large ones in ascending
     * order. Since no index field holds more than 73, positions beyond 73 in this array can be
     * reached only through an index computed outside the fields of this class.
     */
    public static int[] idsE = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968623, 2130968624, 2130968625, 2130968626, 2130968654, 2130968724, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968758, 2130968759, 2130968837, 2130968848, 2130968903, 2130968904, 2130968905, 2130968907, 2130968908, 2130968909, 2130968910, 2130968935, 2130968937, 2130968959, 2130968991, 2130969048, 2130969053, 2130969054, 2130969061, 2130969066, 2130969088, 2130969089, 2130969093, 2130969094, 2130969096, 2130969260, 2130969281, 2130969425, 2130969426, 2130969427, 2130969428, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969629, 2130969630, 2130969631, 2130969659, 2130969661, 2130969689, 2130969691, 2130969692, 2130969693, 2130969748, 2130969751, 2130969753, 2130969754, 2130969814, 2130969815, 2130969871, 2130969932, 2130969934, 2130969935, 2130969936, 2130969938, 2130969939, 2130969940, 2130969941, 2130969952, 2130969953, 2130970021, 2130970022, 2130970024, 2130970025, 2130970070, 2130970085, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091, 2130970092, 2130970093, 2130970094};
    public static int[] idsF = {2130968652, 2130968670, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130969262, 2130969263, 2130969341, 2130969500, 2130969505, 2130969601, 2130969603, 2130970067, 2130970068};
    public static int[] idsh0 = {16843065, 2130969248, 2130969288, 2130969532, 2130969775, 2130969777, 2130970035, 2130970038, 2130970043};
    public static int[] idsq0 = {2130968621, 2130968679, 2130969097, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969252, 2130969527, 2130969592, 2130969619, 2130969621, 2130969622, 2130969706};
    public static int[] idsI0 = {16843072, 2130968966, 2130969306, 2130969759, 2130969767};
    /**
     * Shares its first five entries with idsm9, so positions 0 through 4 yield the same
     * identifiers in both. At position 5 they part, with 2130968707 here against 2130968994 there,
     * and the lengths differ too: 24 entries here and 8 in idsm9.
     */
    public static int[] idsM0 = {16843039, 16843040, 16843840, 2130968679, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130969223, 2130969446, 2130969447, 2130969448, 2130969619, 2130969621, 2130969622, 2130969626, 2130969759, 2130969767, 2130969774};
    public static int[] idsk1 = {2130968631};
    public static int[] idsl1 = {2130969688, 2130969770};
    public static int[] idsm1 = {16843071, 16843072, 2130968763, 2130968764, 2130968765, 2130968767, 2130968768, 2130968769, 2130968982, 2130968983, 2130968985, 2130968986, 2130968988};
    public static int[] idso1 = {2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781};
    public static int[] idsq1 = {16843016, 2130968834, 2130968835, 2130968836};
    /**
     * 16843237 is at position 6 here, while the same identifier is at position 0 in idsy5 and at
     * 11 in idsF6, so the index that reads it from this array reads something else from those.
     */
    public static int[] idsr1 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968840, 2130968841, 2130968845, 2130968846, 2130968849, 2130968850, 2130968851, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968864, 2130968865, 2130968866, 2130968868, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130969115, 2130969249, 2130969267, 2130969273, 2130969714, 2130969759, 2130969767, 2130969779, 2130969954, 2130969970};
    public static int[] idsh2 = {2130968839, 2130968860, 2130968861, 2130968862, 2130969756, 2130969803, 2130969805};
    public static int[] idsp2 = {2130969289, 2130969291, 2130969292};
    public static int[] idst2 = {2130968879, 2130968882};
    public static int[] idsw2 = {2130968880, 2130969478, 2130969757};
    public static int[] idsA2 = {2130968894, 2130968895, 2130968896, 2130968989, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969150, 2130969217, 2130969504, 2130969737, 2130969739, 2130969844, 2130970004, 2130970006, 2130970007, 2130970014, 2130970017, 2130970020};
    public static int[] idsZ2 = {2130969351, 2130969352};
    public static int[] idsc3 = {16843173, 16843551, 16844359, 2130968632, 2130969337};
    /**
     * Begins like idsJ5 with 16843015 and 2130968750, but here 2130968761 follows at position 2,
     * whereas in idsJ5 it comes at position 5, after 2130968752, 2130968754 and 2130968755.
     */
    public static int[] idsd3 = {16843015, 2130968750, 2130968761, 2130968762};
    /**
     * idse3, idsf3 and idsh3 all contain a long ascending block that starts at 2130969353, but the
     * number of entries in front of it differs, so the block begins at position 55 here, 57 in
     * idsf3 and 59 in idsh3. An index into the block therefore has to be made per array; the same
     * number read from one of the other two lands two or four slots away.
     */
    public static int[] idse3 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968641, 2130968701, 2130968702, 2130968703, 2130968832, 2130968971, 2130968972, 2130969073, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969237, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969411, 2130969416, 2130969582, 2130969583, 2130969637, 2130969645, 2130969657, 2130969683, 2130969684, 2130969685, 2130970046, 2130970048, 2130970050, 2130970075};
    public static int[] idsf3 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968701, 2130968702, 2130968703, 2130968832, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968968, 2130968971, 2130968972, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969237, 2130969345, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969411, 2130969412, 2130969416};
    public static int[] idsg3 = {2130968974, 2130969651};
    /**
     * Within the shared block this array also lacks 2130969371 and 2130969394, which idse3 has.
     * After the first gap each later entry of the block is one slot nearer the block's start than
     * in idse3, and after the second gap it is two slots nearer.
     */
    public static int[] idsh3 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968641, 2130968701, 2130968702, 2130968703, 2130968832, 2130968967, 2130968971, 2130968972, 2130969047, 2130969073, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969237, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969395, 2130969396, 2130969397, 2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969411, 2130969416, 2130969582, 2130969583, 2130969637, 2130969645, 2130969657, 2130969685, 2130969832, 2130970048, 2130970050};
    public static int[] idsi3 = {2130969336, 2130969842};
    public static int[] idsj3 = {16842931, 2130969348, 2130969349, 2130969350, 2130969399, 2130969409, 2130969410};
    public static int[] idsk3 = {2130968651, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969026, 2130969027, 2130969028, 2130969529};
    public static int[] idsl3 = {2130968647, 2130968648, 2130968698, 2130968902, 2130969078, 2130969222, 2130969813, 2130969978};
    public static int[] idsm3 = {2130969097};
    public static int[] idsn3 = {2130968893, 2130969097, 2130969141, 2130969142, 2130969249, 2130969779, 2130969794};
    public static int[] idsu3 = {2130968704, 2130968705};
    public static int[] idsx3 = {16842766, 2130968679, 2130968680, 2130968721, 2130969097, 2130969115, 2130969158, 2130969159, 2130969249, 2130969265, 2130969503, 2130969677, 2130969714, 2130969759, 2130969767, 2130969779, 2130970060};
    public static int[] idsN3 = {2130968704};
    public static int[] idsP3 = {2130969323, 2130969423};
    public static int[] idsS3 = {2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213};
    public static int[] idsT3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969204, 2130969214, 2130969215, 2130969216, 2130970055};
    public static int[] idsU3 = {16843017, 16843264, 2130969219};
    /**
     * 16842961 is the last entry in both idsY3 and idsZ3, at position 2 here and at 1 there,
     * because idsZ3 leaves out 16842960; 16842755 is at position 0 in both.
     */
    public static int[] idsY3 = {16842755, 16842960, 16842961};
    public static int[] idsZ3 = {16842755, 16842961};
    public static int[] idsa4 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] idsb4 = {16843173, 16844052};
    public static int[] idsc4 = {2130968634, 2130968716, 2130968743, 2130968990, 2130969014, 2130969282, 2130969283, 2130969284, 2130969285, 2130969615, 2130969716, 2130969722, 2130969733, 2130970077};
    public static int[] idsd4 = {2130969446, 2130969447, 2130969448, 2130969619, 2130969621, 2130969622, 2130969624, 2130969626};
    /**
     * 19 entries. Unlike idsi4 and idsk4 it keeps all ten values from 16843551 through 16843560,
     * so from position 1 on its offsets do not match theirs: 16843554 is at 3 here but at 1 in
     * both of those.
     */
    public static int[] idsh4 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969018, 2130969221, 2130969582, 2130969584, 2130970046, 2130970048, 2130970050};
    /**
     * idsi4 and idsk4 both have 21 entries and agree on positions 0 through 15, then part: this
     * array continues with 2130970079 through 2130970083, idsk4 with 2130970078 through
     * 2130970082. 2130970079 is thus at 16 here and at 17 in idsk4, and position 20 gives a
     * different identifier in each.
     */
    public static int[] idsi4 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969018, 2130969221, 2130969582, 2130969584, 2130970048, 2130970050, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083};
    public static int[] idsj4 = {2130969018, 2130969073, 2130969221, 2130969334, 2130969584, 2130969637, 2130969639, 2130969640, 2130969641, 2130969642, 2130969807, 2130970048};
    public static int[] idsk4 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969018, 2130969221, 2130969582, 2130969584, 2130970048, 2130970050, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082};
    public static int[] idsl4 = {2130969221, 2130969584, 2130969585, 2130969586, 2130969604, 2130969606, 2130969607, 2130970052, 2130970053, 2130970054, 2130970072, 2130970073, 2130970074};
    public static int[] idsm4 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968701, 2130968702, 2130968703, 2130968832, 2130968971, 2130968972, 2130969237, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969411, 2130969416, 2130969501, 2130969507, 2130969531, 2130969535};
    public static int[] idsn4 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969059, 2130969064, 2130969509, 2130969778};
    public static int[] idso4 = {16842931, 16842996, 16842997, 16843137};
    public static int[] idsp4 = {2130969286, 2130969290};
    public static int[] idss4 = {16843436, 16843437};
    public static int[] idst4 = {2130968672, 2130968673, 2130968674, 2130968675, 2130968679};
    public static int[] idsu4 = {2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455};
    public static int[] idsv4 = {16843296, 16843916, 2130969087, 2130969798, 2130969799, 2130969800, 2130969801};
    public static int[] idsD4 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968679, 2130968680, 2130969000, 2130969097, 2130969266, 2130969268, 2130969270, 2130969271, 2130969274, 2130969275, 2130969714, 2130969759, 2130969767, 2130969845, 2130969846, 2130970019};
    public static int[] idsY4 = {16842766, 2130968838, 2130969756, 2130969805};
    public static int[] idsd5 = {16843277, 2130968679, 2130969032, 2130969033, 2130969034, 2130969035, 2130969599, 2130969690, 2130970095, 2130970096, 2130970097};
    public static int[] idsn5 = {16843191, 16843192, 16843193, 16843194, 2130969304, 2130969316, 2130969317, 2130969324, 2130969325, 2130969330};
    public static int[] idsy5 = {16843237, 2130968766, 2130968840, 2130968842, 2130968843, 2130968844, 2130968845, 2130969714, 2130969759, 2130969767, 2130969836, 2130969845, 2130969846};
    public static int[] idsJ5 = {16843015, 2130968750, 2130968752, 2130968754, 2130968755, 2130968761, 2130968831, 2130968847, 2130969118, 2130969125, 2130970062};
    public static int[] idsU5 = {2130969837, 2130969838};
    public static int[] idsV5 = {2130969060, 2130969062, 2130969063, 2130969065, 2130969343};
    public static int[] idsb6 = {2130968761, 2130970062};
    /**
     * Just two identifiers, 2130969759 then 2130969767, so only positions 0 and 1 are valid. The
     * same adjacent pair recurs inside many larger arrays, such as idsI0 at positions 3 and 4, as
     * well as idsM0, idsr1 and idshb at other offsets, so an index valid here does not point at
     * that pair elsewhere.
     */
    public static int[] idse6 = {2130969759, 2130969767};
    public static int[] idsh6 = {2130969981, 2130969982, 2130969983, 2130969984, 2130970039, 2130970040, 2130970041};
    /**
     * Differs from idst6 only in its first entry: positions 1 and 2 hold 16844159 and 2130969422
     * in both, so index 1 or 2 gives matching results from the two arrays while index 0 does not.
     */
    public static int[] idsp6 = {16843958, 16844159, 2130969422};
    public static int[] idst6 = {16842804, 16844159, 2130969422};
    public static int[] idsx6 = {2130968679, 2130968881, 2130969335};
    public static int[] idsy6 = {2130969441, 2130969443, 2130969592, 2130969854, 2130970005};
    public static int[] idsE6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] idsF6 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968633, 2130968975, 2130969274, 2130969275, 2130969602, 2130969776, 2130970027};
    public static int[] idsG6 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969675, 2130969847};
    public static int[] idsH6 = {2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541};
    public static int[] idsI6 = {2130968637, 2130968641, 2130969073, 2130969581, 2130969583, 2130969637, 2130969683, 2130969684, 2130969685, 2130970048};
    public static int[] idsJ6 = {2130969605, 2130969608};
    public static int[] idsK6 = {2130968645, 2130969015, 2130969345, 2130969542, 2130969582, 2130969780};
    public static int[] idsL6 = {2130969036, 2130969346};
    public static int[] idsM6 = {2130969906, 2130969907, 2130969908};
    public static int[] idsN6 = {16843093, 16843097, 16843173, 2130969445, 2130969759};
    public static int[] idsT6 = {2130968614, 2130968679, 2130969097, 2130969302, 2130969303, 2130969308, 2130969309, 2130969313, 2130969314, 2130969315, 2130969327, 2130969328, 2130969329, 2130969330, 2130969340, 2130969526};
    public static int[] idsk7 = {2130969242, 2130969311, 2130969528, 2130969619, 2130969624, 2130969626, 2130969759, 2130969767};
    /**
     * 36 entries, so positions 0 through 35 are valid. Like idsb it starts with 16842931, and it
     * holds 2130969097 at position 8, while the pair 2130969759 and 2130969767 sits at 29 and 30.
     */
    public static int[] idsr7 = {16842931, 16842964, 16842973, 16843039, 2130968726, 2130969062, 2130969063, 2130969084, 2130969097, 2130969242, 2130969303, 2130969305, 2130969307, 2130969308, 2130969309, 2130969310, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969326, 2130969328, 2130969330, 2130969331, 2130969526, 2130969759, 2130969767, 2130969848, 2130969849, 2130969850, 2130969851, 2130970028};
    public static int[] idsZ7 = {2130968878, 2130969905};
    public static int[] idsa8 = {2130968653, 2130969069, 2130969070, 2130969071, 2130969421, 2130969497, 2130969506, 2130969587, 2130969597, 2130969610, 2130969715, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130970030, 2130970031, 2130970032};
    public static int[] idsb8 = {16843126, 16843465, 2130969614};
    public static int[] idsc8 = {2130969833};
    public static int[] idsd8 = {16842972, 16843551, 2130969387, 2130969582, 2130970075};
    /**
     * A one-entry array whose identifier, 2130969478, sits at position 1 in idsw2; here position 0
     * is the only valid index.
     */
    public static int[] idse8 = {2130969478};
    public static int[] idsg8 = {2130969533, 2130970066};
    public static int[] idsj8 = {2130969618, 2130969625};
    public static int[] idsk8 = {16842948, 16842987, 16842993, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969347, 2130969712, 2130969812, 2130969823};
    public static int[] idsm8 = {2130969295};
    public static int[] idso8 = {2130968711};
    public static int[] idsq8 = {16842804, 16843087, 16843088, 2130968679, 2130969037, 2130969039, 2130969097, 2130969218, 2130969250, 2130969592, 2130969845, 2130969846, 2130970003};
    public static int[] idsE8 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968638, 2130968639, 2130968655, 2130968668, 2130968679, 2130968883, 2130968965, 2130969038, 2130969224, 2130969242, 2130969250, 2130969276, 2130969344, 2130969686, 2130969687, 2130969745, 2130969746, 2130969747, 2130969852, 2130969861, 2130970061, 2130970076};
    public static int[] idsR8 = {2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005};
    public static int[] idsc9 = {2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130969759, 2130969767, 2130969845, 2130969846};
    public static int[] idsm9 = {16843039, 16843040, 16843840, 2130968679, 2130968706, 2130968994, 2130969759, 2130969767};
    public static int[] idss9 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969238, 2130969239, 2130969338, 2130969339, 2130969534, 2130969979, 2130969980, 2130969985, 2130969986, 2130969987, 2130969991, 2130969992, 2130969993, 2130969997, 2130969998, 2130969999, 2130970035, 2130970036, 2130970037, 2130970042};
    public static int[] idsR9 = {2130969809, 2130969810, 2130969811};
    public static int[] idsS9 = {16843039, 2130968612, 2130968642, 2130968676, 2130968679, 2130968680, 2130969097, 2130969498, 2130969759, 2130969767};
    public static int[] idsda = {16842930, 16843126, 16843131, 16843362, 2130969660};
    public static int[] idsea = {16842960, 2130968973};
    /**
     * Equal in content to idsh. Comparing the two with == gives false, while
     * java.util.Arrays.equals gives true as long as neither has been written to.
     */
    public static int[] idsfa = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] idsga = {16843161};
    public static int[] idsha = {2130969040};
    public static int[] idsia = {16843044, 16843045, 16843074, 2130969782, 2130969816, 2130969867, 2130969868, 2130969872, 2130969988, 2130969989, 2130969990, 2130970034, 2130970044, 2130970045};
    /**
     * One entry, 2130970062, which is also the last entry of idsb6 at position 1 and of idsJ5 at
     * position 10; here only position 0 reaches it.
     */
    public static int[] idsja = {2130970062};
    public static int[] idsla = {16842754, 16842994, 16843087};
    public static int[] idspa = {2130969875, 2130969876, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969899, 2130969900, 2130969902, 2130969903, 2130969904};
    public static int[] idsRa = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969205, 2130969215, 2130969909, 2130969965};
    public static int[] idsfb = {2130969959};
    /**
     * 74 entries, so positions 0 through 73 are valid. 73, the largest value any index field in
     * the class holds, is its last slot, and position 74 would throw.
     */
    public static int[] idshb = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969016, 2130969017, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969131, 2130969244, 2130969245, 2130969246, 2130969247, 2130969255, 2130969256, 2130969258, 2130969259, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969648, 2130969649, 2130969650, 2130969672, 2130969673, 2130969674, 2130969759, 2130969767, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969858, 2130969859, 2130969860};
    public static int[] idsCc = {16842804, 2130969113, 2130969114};
    public static int[] idsGc = {16842927, 16843072, 2130968751, 2130968891, 2130968892, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130969440, 2130969442, 2130969499, 2130969526, 2130969590, 2130969591, 2130969660, 2130969853, 2130969855, 2130969856, 2130970004, 2130970008, 2130970009, 2130970010, 2130970011, 2130970012, 2130970013, 2130970015, 2130970016};
    public static int[] idsHc = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968679};
    /**
     * 12 entries. The first nine are the consecutive values 16843552 through 16843560 at positions
     * 0 to 8, so the last slot, position 11, holds 2130970046.
     */
    public static int[] idsQc = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970046};
    public static int[] idsRc = {16842960, 2130968661, 2130968969, 2130968970, 2130969091, 2130969346, 2130969579, 2130969637, 2130969824, 2130970047, 2130970049};
    public static int[] idsSc = {2130968973, 2130969702, 2130969703, 2130969704, 2130969705};
    public static int[] idsTc = {16842752, 16842970, 2130968636, 2130968650, 2130969620, 2130969623, 2130969977};
    public static int[] idsUc = {16842964, 2130968679, 2130968680};
    /**
     * One entry, so only position 0 is valid. 16842948 also opens idse3, idsf3, idsh3, idsm4 and
     * idsk8 at position 0, but it appears at position 1 in idsn4.
     */
    public static int[] idsVc = {16842948};
    /**
     * Three entries, the last array in the class. 16842960 at position 0 matches idsi, idsea and
     * idsRc, while 16842994 at position 1 is at position 0 in idsg and at 1 in idsla.
     */
    public static int[] idsWc = {16842960, 16842994, 16842995};
}
