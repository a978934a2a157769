/*
 * Stores one row of the nozzles table as a fixed set of labelled value wrappers, one per column,
 * each created with a label and a non-null default of type String, Integer or Float.
 * getAllAttributs exposes all 54 wrappers in one fixed order, and the rest of the code depends on
 * that order. setAttributs copies values back by position, and the repository walks the same list
 * to build the create statement and to read each column by label. The typed getters and setters
 * work on the same wrapper objects that the list holds, so a value set one way is seen the other
 * way.
 */
package com.milerix.albuz.data.buse;

import com.milerix.albuz.data.base.TableAttribut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no plain values of its own. Every property lives inside a TableAttribut whose label is the
 * column name used by the repository's cursor reads and its create statement.
 */
public class BuseBean implements Serializable {

    /**
     * The declaration order here is not the order used by getAllAttributs. Only that method's
     * order counts for positional copying and for the column order of the created table.
     */
    private TableAttribut<String> Gamme;
    private TableAttribut<String> ArticleNumber;
    private TableAttribut<String> Color;
    /**
     * The label is spelled "AnlgeMin", like the field, so the table column and the accessor pair
     * getAnlgeMin/setAnlgeMin all share that spelling and must be changed together for the
     * by-label cursor read to keep finding it.
     */
    private TableAttribut<Integer> AnlgeMin;
    private TableAttribut<Integer> AngleMax;
    /**
     * Float attributes: the repository reads these with cursor.getFloat because their default is
     * 0f.
     */
    private TableAttribut<Float> OutputReference;
    private TableAttribut<Float> PressureReference;
    private TableAttribut<Float> CoefficientPressure;
    private TableAttribut<Float> AcceptablePressureMin;
    private TableAttribut<Float> AcceptablePressureMax;
    private TableAttribut<Float> ConversationFactor;
    /**
     * Integer attributes are read with cursor.getInt. ArboViticulture, GrandesCultures, Desherbant
     * and EngraisLiquide are also the columns the repository filters on with the value 1.
     */
    private TableAttribut<Integer> DerivedCode;
    private TableAttribut<Integer> ZNT;
    private TableAttribut<Integer> Treatment;
    private TableAttribut<Integer> ArboViticulture;
    private TableAttribut<Integer> GrandesCultures;
    private TableAttribut<Integer> Desherbant;
    private TableAttribut<Integer> EngraisLiquide;
    /**
     * The icon attributes mix types: four are text and the last two are Integer. Each is read with
     * the cursor getter that matches its default.
     */
    private TableAttribut<String> IconSprayAngle;
    /**
     * The field is spelled IconPatern, but its label, and therefore its column, is "IconPattern".
     */
    private TableAttribut<String> IconPatern;
    private TableAttribut<String> IconPressure;
    private TableAttribut<String> IconFilter;
    private TableAttribut<Integer> IconFlowNorm;
    private TableAttribut<Integer> IconZNT;
    /**
     * Long text attributes, one wrapper each. All default to the empty string, are declared as
     * text columns and are read with getString.
     */
    private TableAttribut<String> Application;
    private TableAttribut<String> CaracteristiquesGenerales;
    private TableAttribut<String> CaracteristiquesSpecifiques;
    private TableAttribut<String> Applications;
    private TableAttribut<String> mainCharacteristics;
    private TableAttribut<String> specificCharacteristics;
    private TableAttribut<String> aplicaciones;
    private TableAttribut<String> caracteristicasGenerales;
    /**
     * This is a separate column from carracteristicasEspecificas further down, and getAllAttributs
     * lists both.
     */
    private TableAttribut<String> caracteristicasEspecificas;
    private TableAttribut<String> anwendungen;
    private TableAttribut<String> wesentlicheEigenschaften;
    private TableAttribut<String> besondereEigenschaften;

    /**
     * The groups from here to the line before imageName appear in getAllAttributs only after the
     * droplet attributes, at positions 39 to 53.
     */
    private TableAttribut<String> applicazioni;
    private TableAttribut<String> caratteristichePrincipali;
    private TableAttribut<String> caratteristicheSpeciali;


    private TableAttribut<String> specyfikacjaTechniczna;
    private TableAttribut<String> zaletyProduktu;
    private TableAttribut<String> aplikacja;

    private TableAttribut<String> carracteristicasEspecificas;
    private TableAttribut<String> caracteristicasGerais;
    /**
     * Both the field and its label contain a non-ASCII character, so the created column name does
     * too.
     */
    private TableAttribut<String> aplicaçoes;

    private TableAttribut<String> pouzouti;
    /**
     * The field name has an accented i, but its label, and so its column, is
     * "hlavnicharakteristika" without the accent.
     */
    private TableAttribut<String> hlavnícharakteristika;
    private TableAttribut<String> specifickacharakteristika;


    /**
     * imageName and the five droplet attributes sit at positions 33 to 38 of getAllAttributs,
     * directly after caracteristicasEspecificas.
     */
    private TableAttribut<String> imageName;
    /**
     * The two droplet pressures are Float and read with getFloat. The three droplet values below
     * are text.
     */
    private TableAttribut<Float> dropletPressureDown;
    private TableAttribut<Float> dropletPressureMedium;
    private TableAttribut<String> dropletDown;
    private TableAttribut<String> dropletMedium;
    private TableAttribut<String> dropletUp;



    /**
     * Every wrapper gets its label and a non-null default here. Because generic type arguments are
     * erased, the default's runtime class is the only type information the repository can inspect.
     * For example, Treatment starts as Integer 0, so getCreateRequest writes "Treatment integer"
     * and convertCursorToObject reads it with getInt. A null default would match none of the
     * repository's instanceof checks.
     */
    public BuseBean() {
        Gamme = new TableAttribut<String>("Gamme", "");
        ArticleNumber = new TableAttribut<String>("ArticleNumber", "");
        Color = new TableAttribut<String>("Color", "");
        AnlgeMin = new TableAttribut<Integer>("AnlgeMin", 0);
        AngleMax = new TableAttribut<Integer>("AngleMax", 0);
        OutputReference = new TableAttribut<Float>("OutputReference", 0f);
        PressureReference = new TableAttribut<Float>("PressureReference", 0f);
        CoefficientPressure = new TableAttribut<Float>("CoefficientPressure", 0f);
        AcceptablePressureMin = new TableAttribut<Float>("AcceptablePressureMin", 0f);
        AcceptablePressureMax = new TableAttribut<Float>("AcceptablePressureMax", 0f);
        ConversationFactor = new TableAttribut<Float>("ConversationFactor", 0f);
        DerivedCode = new TableAttribut<Integer>("DerivedCode", 0);
        ZNT = new TableAttribut<Integer>("ZNT", 0);
        Treatment = new TableAttribut<Integer>("Treatment", 0);
        ArboViticulture = new TableAttribut<Integer>("ArboViticulture", 0);
        GrandesCultures = new TableAttribut<Integer>("GrandesCultures", 0);
        Desherbant = new TableAttribut<Integer>("Desherbant", 0);
        EngraisLiquide = new TableAttribut<Integer>("EngraisLiquide", 0);
        IconSprayAngle = new TableAttribut<String>("IconSprayAngle", "");
        // The label here is "IconPattern", not the field's spelling IconPatern. The repository
        // matches columns by this label.
        IconPatern = new TableAttribut<String>("IconPattern", "");
        IconPressure = new TableAttribut<String>("IconPressure", "");
        IconFilter = new TableAttribut<String>("IconFilter", "");
        IconFlowNorm = new TableAttribut<Integer>("IconFlowNorm", 0);
        IconZNT = new TableAttribut<Integer>("IconZNT", 0);
        Application = new TableAttribut<String>("Application", "");
        CaracteristiquesGenerales = new TableAttribut<String>("CaracteristiquesGenerales", "");
        CaracteristiquesSpecifiques = new TableAttribut<String>("CaracteristiquesSpecifiques", "");
        Applications = new TableAttribut<String>("Applications", "");
        mainCharacteristics = new TableAttribut<String>("mainCharacteristics", "");
        specificCharacteristics = new TableAttribut<String>("specificCharacteristics", "");
        aplicaciones = new TableAttribut<String>("aplicaciones", "");
        caracteristicasGenerales = new TableAttribut<String>("caracteristicasGenerales", "");
        caracteristicasEspecificas = new TableAttribut<String>("caracteristicasEspecificas", "");
        anwendungen = new TableAttribut<String>("anwendungen", "");
        wesentlicheEigenschaften = new TableAttribut<String>("wesentlicheEigenschaften", "");
        besondereEigenschaften = new TableAttribut<String>("besondereEigenschaften", "");


        applicazioni = new TableAttribut<String>("applicazioni", "");
        caratteristichePrincipali = new TableAttribut<String>("caratteristichePrincipali", "");
        caratteristicheSpeciali = new TableAttribut<String>("caratteristicheSpeciali", "");

        specyfikacjaTechniczna = new TableAttribut<String>("specyfikacjaTechniczna", "");
        zaletyProduktu = new TableAttribut<String>("zaletyProduktu", "");
        aplikacja = new TableAttribut<String>("aplikacja", "");

        carracteristicasEspecificas = new TableAttribut<String>("carracteristicasEspecificas", "");
        caracteristicasGerais = new TableAttribut<String>("caracteristicasGerais", "");
        // The label keeps the field's non-ASCII spelling, so the column must be named the same
        // way.
        aplicaçoes = new TableAttribut<String>("aplicaçoes", "");

        pouzouti = new TableAttribut<String>("pouzouti", "");
        // The label drops the accent that the field name carries, so the column is
        // "hlavnicharakteristika".
        hlavnícharakteristika = new TableAttribut<String>("hlavnicharakteristika", "");
        specifickacharakteristika = new TableAttribut<String>("specifickacharakteristika", "");


        imageName = new TableAttribut<String>("imageName", "");
        dropletPressureDown = new TableAttribut<Float>("dropletPressureDown", 0f);
        dropletPressureMedium = new TableAttribut<Float>("dropletPressureMedium", 0f);
        dropletDown = new TableAttribut<String>("dropletDown", "");
        dropletMedium = new TableAttribut<String>("dropletMedium", "");
        dropletUp = new TableAttribut<String>("dropletUp", "");

    }

    /**
     * Appends all 54 wrappers to the given list in this fixed order and returns that same list.
     * Positions match what setAttributs expects only when the list is empty on entry. Then Gamme
     * is at 0, caracteristicasEspecificas at 32, dropletUp at 38, aplicaçoes at 39 and
     * specifickacharakteristika at 53. Passing one list twice adds the same wrapper objects again,
     * giving 108 entries.
     */
    public List<TableAttribut<?>> getAllAttributs(List<TableAttribut<?>> databaseAttributeList) {
        // The list receives the wrappers themselves, so calling setValue on any element changes
        // this bean. The repository's load relies on this.
        databaseAttributeList.add(Gamme);
        databaseAttributeList.add(ArticleNumber);
        databaseAttributeList.add(Color);
        databaseAttributeList.add(AnlgeMin);
        databaseAttributeList.add(AngleMax);
        databaseAttributeList.add(OutputReference);
        databaseAttributeList.add(PressureReference);
        databaseAttributeList.add(CoefficientPressure);
        databaseAttributeList.add(AcceptablePressureMin);
        databaseAttributeList.add(AcceptablePressureMax);
        databaseAttributeList.add(ConversationFactor);
        databaseAttributeList.add(DerivedCode);
        databaseAttributeList.add(ZNT);
        databaseAttributeList.add(Treatment);
        databaseAttributeList.add(ArboViticulture);
        databaseAttributeList.add(GrandesCultures);
        databaseAttributeList.add(Desherbant);
        databaseAttributeList.add(EngraisLiquide);
        databaseAttributeList.add(IconSprayAngle);
        databaseAttributeList.add(IconPatern);
        databaseAttributeList.add(IconPressure);
        databaseAttributeList.add(IconFilter);
        databaseAttributeList.add(IconFlowNorm);
        databaseAttributeList.add(IconZNT);
        databaseAttributeList.add(Application);
        databaseAttributeList.add(CaracteristiquesGenerales);
        databaseAttributeList.add(CaracteristiquesSpecifiques);
        databaseAttributeList.add(Applications);
        databaseAttributeList.add(mainCharacteristics);
        databaseAttributeList.add(specificCharacteristics);
        databaseAttributeList.add(aplicaciones);
        databaseAttributeList.add(caracteristicasGenerales);
        databaseAttributeList.add(caracteristicasEspecificas);
        databaseAttributeList.add(imageName);
        databaseAttributeList.add(dropletPressureDown);
        databaseAttributeList.add(dropletPressureMedium);
        databaseAttributeList.add(dropletDown);
        databaseAttributeList.add(dropletMedium);
        databaseAttributeList.add(dropletUp);

        // The groups here follow a different order from the field declarations; for instance,
        // aplikacja comes before specyfikacjaTechniczna. Positions 39 to 53 are fixed by this
        // sequence, not by the declarations.
        databaseAttributeList.add(aplicaçoes);
        databaseAttributeList.add(caracteristicasGerais);
        databaseAttributeList.add(carracteristicasEspecificas);


        databaseAttributeList.add(aplikacja);
        databaseAttributeList.add(zaletyProduktu);
        databaseAttributeList.add(specyfikacjaTechniczna);

        databaseAttributeList.add(anwendungen);
        databaseAttributeList.add(wesentlicheEigenschaften);
        databaseAttributeList.add(besondereEigenschaften);

        databaseAttributeList.add(applicazioni);
        databaseAttributeList.add(caratteristichePrincipali);
        databaseAttributeList.add(caratteristicheSpeciali);

        databaseAttributeList.add(pouzouti);
        databaseAttributeList.add(hlavnícharakteristika);
        databaseAttributeList.add(specifickacharakteristika);



        return databaseAttributeList;
    }

    /**
     * Copies values into this bean by position: the wrapper at index i of its own attribute list
     * takes the value of element i of attributList. Labels of the incoming elements are never
     * compared, so attributList must hold at least 54 entries in getAllAttributs order. With a
     * shorter list, List.get throws IndexOutOfBoundsException part way through, after the earlier
     * wrappers have already been overwritten. Example: element 0 feeds Gamme and element 53 feeds
     * specifickacharakteristika.
     */
    public void setAttributs(List<TableAttribut<?>> attributList) {
        // A fresh empty list makes the positions start at 0, which matches the layout attributList
        // is expected to have.
        List<TableAttribut<?>> attributList2 = getAllAttributs(new ArrayList<TableAttribut<?>>());
        // The raw TableAttribut type bypasses generic checks. Nothing here verifies that each
        // incoming value suits its wrapper, so keeping attributList in getAllAttributs order is
        // what keeps the types aligned.
        for (TableAttribut tableAttribut : attributList2) {
            // Each indexOf call scans attributList2 from the start, so one full copy performs 54
            // linear scans.
            tableAttribut.setValue(attributList.get(attributList2.indexOf(tableAttribut)).getValue());
        }
    }


    /**
     * Each setter writes into the same wrapper object that getAllAttributs exposes. A value set
     * here therefore shows up in any list already obtained from that method, and a value set
     * through such a list is returned by the matching getter. No setter checks for null or range.
     */
    public void setGamme(String gamme) {
        this.Gamme.setValue(gamme);

    }

    public void setArticleNumber(String articleNumber) {
        this.ArticleNumber.setValue(articleNumber);
    }

    public void setColor(String color) {
        this.Color.setValue(color);
    }

    /**
     * Keeps the AnlgeMin spelling of the field and of its column label.
     */
    public void setAnlgeMin(Integer anlgeMin) {
        this.AnlgeMin.setValue(anlgeMin);
    }

    public void setAngleMax(Integer angleMax) {
        this.AngleMax.setValue(angleMax);

    }

    public void setOutputReference(Float outputReference) {
        this.OutputReference.setValue(outputReference);

    }

    public void setPressureReference(Float pressureReference) {
        this.PressureReference.setValue(pressureReference);

    }

    public void setCoefficientPressure(Float coefficientPressure) {
        this.CoefficientPressure.setValue(coefficientPressure);

    }

    public void setAcceptablePressureMin(Float acceptablePressureMin) {
        this.AcceptablePressureMin.setValue(acceptablePressureMin);

    }

    public void setAcceptablePressureMax(Float acceptablePressureMax) {
        this.AcceptablePressureMax.setValue(acceptablePressureMax);

    }

    /**
     * The parameter is the new Float value stored under the ConversationFactor label. It is read
     * back from cursors with getFloat.
     */
    public void setConversationFactor(Float setConversationFactor) {
        this.ConversationFactor.setValue(setConversationFactor);

    }

    public void setDerivedCode(Integer derivedCode) {
        this.DerivedCode.setValue(derivedCode);
    }

    public void setZNT(Integer zNT) {
        this.ZNT.setValue(zNT);
    }

    public void setTreatment(Integer treatment) {
        this.Treatment.setValue(treatment);
    }

    /**
     * This and the next three setters feed the repository's flag filters. getOrchard, getLowCrops,
     * getWeeding and getFertilizer select rows whose ArboViticulture, GrandesCultures, Desherbant
     * or EngraisLiquide column, respectively, equals 1.
     */
    public void setArboViticulture(Integer arboViticulture) {
        this.ArboViticulture.setValue(arboViticulture);
    }

    public void setGrandesCultures(Integer grandesCultures) {
        this.GrandesCultures.setValue(grandesCultures);
    }

    public void setDesherbant(Integer desherbant) {
        this.Desherbant.setValue(desherbant);
    }

    public void setEngraisLiquide(Integer engraisLiquide) {
        this.EngraisLiquide.setValue(engraisLiquide);
    }

    public void setIconSprayAngle(String iconSprayAngle) {
        this.IconSprayAngle.setValue(iconSprayAngle);
    }

    /**
     * Writes the wrapper whose label is "IconPattern".
     */
    public void setIconPatern(String iconPatern) {
        this.IconPatern.setValue(iconPatern);
    }

    public void setIconPressure(String iconPressure) {
        this.IconPressure.setValue(iconPressure);
    }

    public void setIconFilter(String iconFilter) {
        this.IconFilter.setValue(iconFilter);
    }

    public void setIconFlowNorm(Integer iconFlowNorm) {
        this.IconFlowNorm.setValue(iconFlowNorm);
    }

    public void setIconZNT(Integer iconZNT) {
        this.IconZNT.setValue(iconZNT);
    }


    public void setApplication(String application) {
        this.Application.setValue(application);
    }

    public void setCaracteristiquesGenerales(String caracteristiquesGenerales) {
        this.CaracteristiquesGenerales.setValue(caracteristiquesGenerales);
    }

    public void setCaracteristiquesSpecifiques(String caracteristiquesSpecifiques) {
        this.CaracteristiquesSpecifiques.setValue(caracteristiquesSpecifiques);
    }

    public void setApplications(String applications) {
        this.Applications.setValue(applications);
    }

    public void setMainCharacteristics(String mainCharacteristics) {
        this.mainCharacteristics.setValue(mainCharacteristics);
    }

    public void setSpecificCharacteristics(String specificCharacteristics) {
        this.specificCharacteristics.setValue(specificCharacteristics);
    }

    public void setAplicaciones(String aplicaciones) {
        this.aplicaciones.setValue(aplicaciones);
    }

    public void setCaracteristicasGenerales(String caracteristicasGenerales) {
        this.caracteristicasGenerales.setValue(caracteristicasGenerales);
    }

    public void setCaracteristicasEspecificas(String caracteristicasEspecificas) {
        this.caracteristicasEspecificas.setValue(caracteristicasEspecificas);
    }

    /**
     * The parameter named string is simply the new image name value.
     */
    public void setImageName(String string) {
        this.imageName.setValue(string);
    }

    public void setDropletPressureDown(Float dropletPressureDown) {
        this.dropletPressureDown.setValue(dropletPressureDown);
    }

    public void setDropletPressureMedium(Float dropletPressureMedium) {
        this.dropletPressureMedium.setValue(dropletPressureMedium);
    }

    public void setDropletDown(String dropletDown) {
        this.dropletDown.setValue(dropletDown);
    }

    public void setDropletMedium(String dropletMedium) {
        this.dropletMedium.setValue(dropletMedium);
    }

    public void setDropletUp(String dropletUp) {
        this.dropletUp.setValue(dropletUp);
    }
    //Getter

    public String getGamme() {
        // Each getter returns its wrapper's current value. That value is the constructor default
        // ("" or 0) until a setter, setAttributs or a repository load replaces it.
        return Gamme.getValue();
    }

    public String getArticleNumber() {
        return ArticleNumber.getValue();
    }

    public String getColor() {
        return Color.getValue();
    }

    /**
     * Keeps the AnlgeMin spelling, matching the field and its column.
     */
    public Integer getAnlgeMin() {
        return AnlgeMin.getValue();
    }

    public Integer getAngleMax() {
        return AngleMax.getValue();
    }

    public Float getOutputReference() {
        return OutputReference.getValue();
    }

    public Float getPressureReference() {
        return PressureReference.getValue();
    }

    public Float getCoefficientPressure() {
        return CoefficientPressure.getValue();
    }

    public Float getAcceptablePressureMin() {
        return AcceptablePressureMin.getValue();
    }

    public Float getAcceptablePressureMax() {
        return AcceptablePressureMax.getValue();
    }

    public Float getConversationFactor() {
        return ConversationFactor.getValue();
    }

    public Integer getDerivedCode() {
        return DerivedCode.getValue();
    }

    public Integer getZNT() {
        return ZNT.getValue();
    }

    public Integer getTreatment() {
        return Treatment.getValue();
    }

    public Integer getArboViticulture() {
        return ArboViticulture.getValue();
    }

    public Integer getGrandesCultures() {
        return GrandesCultures.getValue();
    }

    public Integer getDesherbant() {
        return Desherbant.getValue();
    }

    public Integer getEngraisLiquide() {
        return EngraisLiquide.getValue();
    }

    public String getIconSprayAngle() {
        return IconSprayAngle.getValue();
    }

    public String getIconPatern() {
        return IconPatern.getValue();
    }

    public String getIconPressure() {
        return IconPressure.getValue();
    }

    public String getIconFilter() {
        return IconFilter.getValue();
    }

    public Integer getIconFlowNorm() {
        return IconFlowNorm.getValue();
    }

    public Integer getIconZNT() {
        return IconZNT.getValue();
    }

    public String getApplication() {
        return Application.getValue();
    }

    public String getCaracteristiquesGenerales() {
        return CaracteristiquesGenerales.getValue();
    }

    public String getCaracteristiquesSpecifiques() {
        return CaracteristiquesSpecifiques.getValue();
    }

    public String getApplications() {
        return Applications.getValue();
    }

    public String getMainCharacteristics() {
        return mainCharacteristics.getValue();
    }

    public String getSpecificCharacteristics() {
        return specificCharacteristics.getValue();
    }

    public String getAplicaciones() {
        return aplicaciones.getValue();
    }

    public String getCaracteristicasGenerales() {
        return caracteristicasGenerales.getValue();
    }

    public String getCaracteristicasEspecificas() {
        return caracteristicasEspecificas.getValue();
    }

    public String getImageName() {
        return imageName.getValue();
    }

    public Float getDropletPressureDown() {
        return dropletPressureDown.getValue();
    }
    public Float getDropletPressureMedium() {
        return dropletPressureMedium.getValue();
    }
    public String getDropletDown() {
        return dropletDown.getValue();
    }
    public String getDropletMedium() {
        return dropletMedium.getValue();
    }
    public String getDropletUp() {
        return dropletUp.getValue();
    }

    /**
     * The accessors from here down cover the wrappers listed at positions 39 to 53 of
     * getAllAttributs. Each pair works on one field in the same way as those above.
     */
    public String getAplicaçoes() {
        return aplicaçoes.getValue();
    }
    public void setAplicaçoes(String input) {
        this.aplicaçoes.setValue(input);
    }

    public String getCaracteristicasGerais() {
        return caracteristicasGerais.getValue();
    }
    public void setCaracteristicasGerais(String input) {
        this.caracteristicasGerais.setValue(input);
    }

    public String getaplikacja() {
        return aplikacja.getValue();
    }
    public void setAplikacja(String input) {
        this.aplikacja.setValue(input);
    }
    public String getZaletyProduktu() {
        return zaletyProduktu.getValue();
    }
    public void setZaletyProduktu(String input) {
        this.zaletyProduktu.setValue(input);
    }
    public String getSpecyfikacjaTechniczna() {
        return specyfikacjaTechniczna.getValue();
    }
    public void setSpecyfikacjaTechniczna(String input) {
        this.specyfikacjaTechniczna.setValue(input);
    }

    /**
     * Reads carracteristicasEspecificas, which is a separate column from the one returned by
     * getCaracteristicasEspecificas.
     */
    public String getCarracteristicasEspecificas() {
        return carracteristicasEspecificas.getValue();
    }
    public void setCarracteristicasEspecificas(String input) {
        this.carracteristicasEspecificas.setValue(input);
    }

    public String getAnwendungen() {
        return anwendungen.getValue();
    }
    public void setAnwendungen(String input) {
        this.anwendungen.setValue(input);
    }
    public String getBesondereEigenschaften() {
        return besondereEigenschaften.getValue();
    }
    public void setBesondereEigenschaften(String input) {
        this.besondereEigenschaften.setValue(input);
    }
    public String getWesentlicheEigenschaften() {
        return wesentlicheEigenschaften.getValue();
    }
    public void setWesentlicheEigenschaften(String input) {
        this.wesentlicheEigenschaften.setValue(input);
    }

    public String getApplicazioni() {
        return applicazioni.getValue();
    }
    public void setApplicazioni(String input) {
        this.applicazioni.setValue(input);
    }
    public String getCaratteristichePrincipali() {
        return caratteristichePrincipali.getValue();
    }
    public void setCaratteristichePrincipali(String input) {
        this.caratteristichePrincipali.setValue(input);
    }
    public String getCaratteristicheSpeciali() {
        return caratteristicheSpeciali.getValue();
    }
    public void setCaratteristicheSpeciali(String input) {
        this.caratteristicheSpeciali.setValue(input);
    }

    public String getPouzouti() {
        return pouzouti.getValue();
    }
    public void setPouzouti(String input) {
        this.pouzouti.setValue(input);
    }

    /**
     * Returns the field whose column label is "hlavnicharakteristika", without the accent.
     */
    public String getHlavnícharakteristika() {
        return hlavnícharakteristika.getValue();
    }
    public void setHlavnícharakteristika(String input) {
        this.hlavnícharakteristika.setValue(input);
    }

    public String getSpecifickacharakteristika() {
        return specifickacharakteristika.getValue();
    }
    public void setSpecifickacharakteristika(String input) {
        this.specifickacharakteristika.setValue(input);
    }

}
