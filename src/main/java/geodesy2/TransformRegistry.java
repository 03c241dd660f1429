/*
 * Builds, on first use, one process-wide map of datum transformation parameter sets, each held in
 * a SurveyPoint and keyed by its uppercased "D{...}" name. ensureInitialized fills the map in a
 * fixed order: it parses the 18-field string table, then adds the hand-written entries, then adds
 * a reversed copy of each entry present at that point. Every entry goes through register, so a
 * later entry whose uppercased name matches an earlier one replaces it. getDatums hands out the
 * shared map itself and getDatumList a sorted copy of its values. The public methods lock the
 * class, and the steps that touch the map also lock the map object.
 */
package geodesy2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// Registry of transforms
public class TransformRegistry {

    // params table
    private static final String[] paramTable =
            {
                    "D{A45E1EA8-8FC6-4200-9D71-936F16BCBFEF}",
                    "ITRF2014",
                    "ITRF2008",
                    "2010.00",

                    "+0.00160", // x
                    "+0.00190",
                    "+0.00240",
                    "-0.02000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "-0.00010",

                    "+0.03000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "D{6FF4ABCE-EC33-4925-98D3-1D1C98002351}",
                    "ITRF2008",
                    "ITRF2005",
                    "2005.00",

                    "-0.00050", // x
                    "-0.00090",
                    "-0.00470",
                    "+0.94000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00030",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "D{459200BA-4B4C-4736-B258-F3DFDADA19A3}",
                    "ITRF2005",
                    "ITRF2000",
                    "2000.00",

                    "+0.00010", // x
                    "-0.00080",
                    "-0.00580",
                    "+0.40000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "-0.00020",
                    "+0.00010",
                    "-0.00180",

                    "+0.08000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{C4CDDFEB-7AB7-489D-8137-F587F9D47099}",
                    "ITRF2008",
                    "ITRF2005",
                    "2000.00",

                    "-0.00200", // x
                    "-0.00090",
                    "-0.00470",
                    "+0.94000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00030",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{E7811AAB-5643-42C5-9E67-FEC76EAFA579}",
                    "ITRF2008",
                    "ITRF2000",
                    "2000.00",

                    "-0.00190", // x
                    "-0.00170",
                    "-0.01050",
                    "+1.34000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00010",
                    "+0.00010",
                    "-0.00180",

                    "+0.08000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{FA59C4B6-E914-42A8-9936-5A3BB1409C38}",
                    "ITRF2008",
                    "ITRF1997",
                    "2000.00",

                    "+0.00480", // x
                    "+0.00260",
                    "-0.03320",
                    "+2.92000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{2A33AD2B-22B8-4AE6-B36D-B0432A09C7A1}",
                    "ITRF2008",
                    "ITRF1996",
                    "2000.00",

                    "+0.00480", // x
                    "+0.00260",
                    "-0.03320",
                    "+2.92000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{D15C4B29-6258-4157-9B78-EB2859EA418A}",
                    "ITRF2008",
                    "ITRF1994",
                    "2000.00",

                    "+0.00480", // x
                    "+0.00260",
                    "-0.03320",
                    "+2.92000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{2C2DE981-9548-489E-AF8B-CC72B5C308FD}",
                    "ITRF2008",
                    "ITRF1993",
                    "2000.00",

                    "-0.02400", // x
                    "+0.00240",
                    "-0.03860",
                    "+3.41000",

                    "-1.71000",
                    "-1.48000",
                    "-0.30000",

                    "-0.00280",
                    "-0.00010",
                    "-0.00240",

                    "+0.09000",

                    "-0.11000",
                    "-0.19000",
                    "+0.07000",


                    "D{78DE99D6-0DA5-40E9-9516-1BFA25B64FD4}",
                    "ITRF2008",
                    "ITRF1992",
                    "2000.00",

                    "+0.01280", // x
                    "+0.00460",
                    "-0.04120",
                    "+2.21000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{FCF006A6-4662-4702-BCB3-89D11B6DA32B}",
                    "ITRF2008",
                    "ITRF1991",
                    "2000.00",

                    "+0.02480", // x
                    "+0.01860",
                    "-0.04720",
                    "+3.61000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{B545D522-E045-48A9-B573-BE9D23D08DB1}",
                    "ITRF2008",
                    "ITRF1990",
                    "2000.00",

                    "+0.02280", // x
                    "+0.01460",
                    "-0.06320",
                    "+3.91000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{0AAA280A-F713-4565-A520-EDEA77089FF4}",
                    "ITRF2008",
                    "ITRF1989",
                    "2000.00",

                    "+0.02780", // x
                    "+0.03860",
                    "-0.10120",
                    "+7.31000",

                    "+0.00000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{E54DB6FF-76D9-43CD-B9D7-B81647E60372}",
                    "ITRF2008",
                    "ITRF1988",
                    "2000.00",

                    "+0.02280", // x
                    "+0.00260",
                    "-0.12520",
                    "+10.41000",

                    "+0.10000",
                    "+0.00000",
                    "+0.06000",

                    "+0.00010",
                    "-0.00050",
                    "-0.00320",

                    "+0.09000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{B190263A-3235-4B84-971B-108AC56E418B}",
                    "ITRF2000",
                    "ITRF1997",
                    "1997.00",

                    "+0.00670", // x
                    "+0.00610",
                    "-0.01850",
                    "+1.55000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{BC2CE708-31E4-43EB-BA8D-29E2B02550AF}",
                    "ITRF2000",
                    "ITRF1996",
                    "1997.00",

                    "+0.00670", // x
                    "+0.00610",
                    "-0.01850",
                    "+1.55000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{3C0E8048-9632-492A-90F3-62502FBA75CB}",
                    "ITRF2000",
                    "ITRF1994",
                    "1997.00",

                    "+0.00670", // x
                    "+0.00610",
                    "-0.01850",
                    "+1.55000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{B2F04EF1-6D23-4F90-A7B1-C9326142D8C2}",
                    "ITRF2000",
                    "ITRF1993",
                    "1988.00",

                    "+0.01270", // x
                    "+0.00650",
                    "-0.02090",
                    "+1.95000",

                    "-0.39000",
                    "+0.80000",
                    "-1.14000",

                    "-0.00290",
                    "-0.00020",
                    "-0.00060",

                    "+0.01000",

                    "-0.11000",
                    "-0.19000",
                    "+0.07000",


                    "D{D22E2FF0-A8C1-49A6-927F-AD01AEA97DFC}",
                    "ITRF2000",
                    "ITRF1992",
                    "1988.00",

                    "+0.01470", // x
                    "+0.01350",
                    "-0.01390",
                    "+0.75000",

                    "+0.00000",
                    "+0.00000",
                    "-0.18000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{173C5BAD-9270-45B9-BD98-7C2385BF955F}",
                    "ITRF2000",
                    "ITRF1991",
                    "1988.00",

                    "+0.02670", // x
                    "+0.02750",
                    "-0.01990",
                    "+2.15000",

                    "+0.00000",
                    "+0.00000",
                    "-0.18000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{24FDAD97-6614-4823-90CF-B923ADF5AF59}",
                    "ITRF2000",
                    "ITRF1990",
                    "1988.00",

                    "+0.02470", // x
                    "+0.02350",
                    "-0.03590",
                    "+2.45000",

                    "+0.00000",
                    "+0.00000",
                    "-0.18000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{5F30D369-C1D4-4C18-AA1B-91074502301F}",
                    "ITRF2000",
                    "ITRF1989",
                    "1988.00",

                    "+0.02970", // x
                    "+0.04750",
                    "-0.07390",
                    "+5.85000",

                    "+0.00000",
                    "+0.00000",
                    "-0.18000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{32C2EBF0-E797-4851-9326-5494B0C6338A}",
                    "ITRF2000",
                    "ITRF1988",
                    "1988.00",

                    "+0.02470", // x
                    "+0.01150",
                    "-0.09790",
                    "+8.95000",

                    "+0.10000",
                    "+0.00000",
                    "-0.18000",

                    "+0.00000",
                    "-0.00060",
                    "-0.00140",

                    "+0.01000",

                    "+0.00000",
                    "+0.00000",
                    "+0.02000", // rz


                    "D{B1700CBC-D226-40E5-B9E2-5EB430ABD2BF}",
                    "ITRF1990",
                    "WGS1984",
                    "1984.00",

                    "+0.06000", // x
                    "-0.51700",
                    "-0.22300",
                    "-11.00000",

                    "+18.30000",
                    "-0.30000",
                    "+7.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{3A4E6E2E-26F2-4B0F-A21C-34E82708EF95}",
                    "ITRF2005",
                    "ITRF2008",
                    "2005.00",

                    "+0.00050", // x
                    "+0.00090",
                    "+0.00470",
                    "-0.94000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "-0.00030",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{7F6A9A61-E8D8-41C2-A85A-A646E4320431}",
                    "ITRF2000",
                    "ITRF2005",
                    "2000.00",

                    "-0.00010", // x
                    "+0.00080",
                    "+0.00580",
                    "-0.40000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00020",
                    "-0.00010",
                    "+0.00180",

                    "-0.08000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{F83C4C83-3451-4F47-9C22-8D3836114C09}",
                    "ITRF2005",
                    "ITRF2008",
                    "1997.00",

                    "+0.00290", // x
                    "+0.00090",
                    "+0.00470",
                    "-0.94000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "-0.00030",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{BE5A571A-E574-45F2-84EB-4698B397D2C3}",
                    "ITRF2000",
                    "ITRF2005",
                    "1997.00",

                    "-0.00070", // x
                    "+0.00110",
                    "+0.00040",
                    "-0.16000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00020",
                    "-0.00010",
                    "+0.00180",

                    "-0.08000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{9D483A24-163A-4999-999F-72F2DF1FD6BF}",
                    "ITRF1997",
                    "ITRF2000",
                    "1997.00",

                    "-0.00670", // x
                    "-0.00610",
                    "+0.01850",
                    "-1.55000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00060",
                    "+0.00140",

                    "-0.01000",

                    "+0.00000",
                    "+0.00000",
                    "-0.02000", // rz


                    "D{3287FEFB-14E8-4AC6-8571-0CCEA076A2A9}",
                    "IGS1997",
                    "IGS2000",
                    "1998.00",

                    "-0.00600", // x
                    "-0.00560",
                    "+0.02010",
                    "-1.40300",

                    "-0.04000",
                    "+0.00100",
                    "-0.04300",

                    "+0.00040",
                    "+0.00080",
                    "+0.00150",

                    "+0.00400",

                    "-0.00100",
                    "-0.03000",
                    "-0.01200",


                    "D{0D95CDDC-307E-47B8-9B3C-35D8D4A95801}",
                    "ITRF1996",
                    "ITRF2008",
                    "1997.00",

                    "-0.00243", // x
                    "-0.00389",
                    "+0.01365",
                    "-1.71504",

                    "+0.12467",
                    "-0.22355",
                    "-0.06065",

                    "-0.00079",
                    "+0.00060",
                    "+0.00134",

                    "+0.10201",

                    "+0.01347",
                    "-0.01514",
                    "-0.01973",


                    "D{25FDB167-E030-4E3E-8258-95D8695F4D22}",
                    "ITRF1996",
                    "ITRF2005",
                    "1997.00",

                    "-0.00533", // x
                    "-0.00479",
                    "+0.00895",
                    "-0.77504",

                    "+0.12467",
                    "-0.22355",
                    "-0.06065",

                    "-0.00049",
                    "+0.00060",
                    "+0.00134",

                    "+0.10201",

                    "+0.01347",
                    "-0.01514",
                    "-0.01973",


                    "D{F2B5E5D7-21AB-490C-96DC-6B1732F0DFEE}",
                    "ITRF1996",
                    "ITRF2000",
                    "1997.00",

                    "-0.00463", // x
                    "-0.00589",
                    "+0.00855",
                    "-0.61504",

                    "+0.12467",
                    "-0.22355",
                    "-0.06065",

                    "-0.00069",
                    "+0.00070",
                    "-0.00046",

                    "+0.18201",

                    "+0.01347",
                    "-0.01514",
                    "-0.01973",


                    "D{B232CF65-04A8-48A5-B9C1-900729846509}",
                    "ITRF1996",
                    "ITRF1997",
                    "1997.00",

                    "+0.00207", // x
                    "+0.00021",
                    "-0.00995",
                    "+0.93496",

                    "+0.12467",
                    "-0.22355",
                    "-0.06065",

                    "-0.00069",
                    "+0.00010",
                    "-0.00186",

                    "+0.19201",

                    "+0.01347",
                    "-0.01514",
                    "+0.00027", // rz


                    "D{3965FFAD-C910-4FAA-837E-AD806B389F56}",
                    "ITRF1996",
                    "ITRF1997",
                    "1988.00",

                    "+0.00000", // x
                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{B0A36099-1DC7-420C-A0AC-4C618359734A}",
                    "ITRF1994",
                    "ITRF1996",
                    "1988.00",

                    "+0.00000", // x
                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{43F2C6B6-A76B-4F87-9380-F40A23146A00}",
                    "ITRF1993",
                    "ITRF1996",
                    "1988.00",

                    "-0.00600", // x
                    "+0.00500",
                    "+0.01500",
                    "-0.40000",

                    "+0.39000",
                    "-0.80000",
                    "+0.96000",

                    "+0.00290",
                    "-0.00040",
                    "-0.00080",

                    "+0.00000",

                    "+0.11000",
                    "+0.19000",
                    "-0.05000",


                    "D{2EBE4B35-B8BB-4CD9-B768-81C0217C003B}",
                    "ITRF1992",
                    "ITRF1996",
                    "1988.00",

                    "-0.00800", // x
                    "-0.00200",
                    "+0.00800",
                    "+0.80000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{2A50198F-65BB-4A7F-8FE2-D13DA1250AC9}",
                    "ITRF1991",
                    "ITRF1996",
                    "1988.00",

                    "-0.02000", // x
                    "-0.01600",
                    "+0.01400",
                    "-0.60000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{2C9C2540-C490-4D9D-B3C7-F274E2406B67}",
                    "ITRF1990",
                    "ITRF1996",
                    "1988.00",

                    "-0.01800", // x
                    "-0.01200",
                    "+0.03000",
                    "-0.90000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{9A467539-4A96-4278-B1DA-ABCF4BB4C22B}",
                    "ITRF1989",
                    "ITRF1996",
                    "1988.00",

                    "-0.02300", // x
                    "-0.03600",
                    "+0.06800",
                    "-4.30000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


                    "D{E217AB2F-B883-4D64-88B3-56032830D74B}",
                    "ITRF1988",
                    "ITRF1996",
                    "1988.00",

                    "-0.01800", // x
                    "+0.00000",
                    "+0.09200",
                    "-7.40000",

                    "-0.10000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",

                    "+0.00000",

                    "+0.00000",
                    "+0.00000",
                    "+0.00000",


            };

    // populate this map with known static transforms
    private static HashMap<String, SurveyPoint> datums = null;

    /**
     * Adds entries written out field by field rather than read from the table. Unlike
     * loadParamTable, the values here are stored as written except where a block wraps an angle in
     * arcsecToRad or milliArcsecToRad, so each block's units depend on which converter it uses.
     * This runs after loadParamTable, so an entry here replaces a table entry with the same
     * uppercased name. Its precondition is that datums is already non-null, because register locks
     * on it; ensureInitialized creates the map before calling this.
     */
    private static void loadDatums() {

        // One variable is reused, but each block assigns a fresh SurveyPoint before setting
        // fields. Without that, every register call would store the same object under several
        // keys, and all of them would show the last block's values.
        SurveyPoint tf;

        // ITRF2000 -> GDA94/ITRF1992(1994)
        tf = new SurveyPoint(-1);
        // The block's fields are set directly, and quality is set here but never by
        // loadParamTable, so table rows keep whatever the SurveyPoint(-1) constructor leaves in
        // quality.
        tf.name = "D{611AF369-7F73-4458-8DE7-9A209F09B9E5}";
        tf.suffixA = "ITRF2000";
        tf.suffixB = "GDA94/ITRF1992(1994)";
        tf.quality = 1;
        // height plays the same role as the fourth table field. getDatumList uses it as the last
        // sort key when suffixA and suffixB are equal.
        tf.height = 2000;
        tf.primaryVec.xCoord = -0.0761;
        tf.primaryVec.yCoord = -0.0101;
        tf.primaryVec.zCoord = 0.0444;
        // These angles are given in arcseconds and converted, so arcsecToRad(8.765e-3) stores
        // about 8.765e-3 × 4.8481e-6 ≈ 4.249e-8 radians.
        tf.secondaryVec.xCoord = arcsecToRad(8.765e-3);
        tf.secondaryVec.yCoord = arcsecToRad(9.361e-3);
        tf.secondaryVec.zCoord = arcsecToRad(9.325e-3);
        // geoidOffset is stored exactly as written here, without the division by 1000 that
        // loadParamTable applies. A table row would need "+7.93500" in that column to produce this
        // same 7.935e-3.
        tf.geoidOffset = 7.935e-3;

        tf.tertiaryVec.xCoord = 1.1E-2;
        tf.tertiaryVec.yCoord = -4.5E-3;
        tf.tertiaryVec.zCoord = -1.74E-2;
        tf.quaternaryVec.xCoord = arcsecToRad(1.034e-3);
        tf.quaternaryVec.yCoord = arcsecToRad(0.671e-3);
        tf.quaternaryVec.zCoord = arcsecToRad(1.039e-3);
        // scale is also stored as written, -5.38e-4. The table equivalent would be "-0.53800",
        // because loadParamTable divides that column by 1000.
        tf.scale = -538e-6;
        register(tf);

        //ITRF2008(2000) -> ETRF2000(2000)
        tf = new SurveyPoint(-1);
        // This name contains lowercase hex ("4eb7"). register uppercases it to "...-4EB7-..."
        // before storing, so map lookups must use the uppercase form.
        tf.name = "D{65D9EAC3-24A6-4eb7-8664-1CBD318D77E4}";
        tf.suffixA = "ITRF2008(2000)";
        tf.suffixB = "ETRF2000(2000)";
        tf.quality = 2;
        tf.height = 2000;
        tf.primaryVec.xCoord = 0.0521;
        tf.primaryVec.yCoord = 0.0493;
        tf.primaryVec.zCoord = -0.0585;
        tf.secondaryVec.xCoord = arcsecToRad(0.000891);
        tf.secondaryVec.yCoord = arcsecToRad(0.005390);
        tf.secondaryVec.zCoord = arcsecToRad(-0.008712);
        tf.geoidOffset = 1.340e-3;

        tf.tertiaryVec.xCoord = 1.0E-4;
        tf.tertiaryVec.yCoord = 1.0E-4;
        tf.tertiaryVec.zCoord = -1.8E-3;
        tf.quaternaryVec.xCoord = arcsecToRad(0.81e-4);
        tf.quaternaryVec.yCoord = arcsecToRad(0.00049);
        tf.quaternaryVec.zCoord = arcsecToRad(-0.0007920000000000001);
        tf.scale = 80e-6;
        register(tf);

        //ITRF2008(2012) -> ETRF2000(2000)
        tf = new SurveyPoint(-1);
        tf.name = "D{BE72721A-74E1-4b7c-A7D7-7E8BB4CF58DB}";
        tf.suffixA = "ITRF2008(2012)";
        tf.suffixB = "ETRF2000(2000)";
        tf.quality = 1;
        tf.height = 2012;
        tf.primaryVec.xCoord = -0.0533;
        tf.primaryVec.yCoord = -0.0505;
        tf.primaryVec.zCoord = 0.0801;
        // These three values bypass both converters, so they must already be in radians. For
        // comparison, -9.0320789E-09 rad is about -1.863e-3 arcseconds.
        tf.secondaryVec.xCoord = -9.0320789E-09;
        tf.secondaryVec.yCoord = -5.46385019E-08;
        tf.secondaryVec.zCoord = 8.83136602E-08;
        tf.geoidOffset = 2.300e-3;

        tf.tertiaryVec.xCoord = -1E-4;
        tf.tertiaryVec.yCoord = -1E-4;
        tf.tertiaryVec.zCoord = 1.8E-3;
        // These rates are also stored as raw radians, with no arcsecToRad call.
        tf.quaternaryVec.xCoord = -3.926991E-10;
        tf.quaternaryVec.yCoord = -2.375587E-09;
        tf.quaternaryVec.zCoord = 3.8397244E-09;
        tf.scale = 80e-6;
        register(tf);

        //ITRF2014(2000) -> ETRF2000(2000)
        tf = new SurveyPoint(-1);
        tf.name = "D{28E63513-3F5F-4ea7-B77F-66955F35A543}";
        tf.suffixA = "ITRF2014";
        tf.suffixB = "ETRF2000(2000)";
        tf.quality = 2;
        tf.height = 2000;
        // The decimal expansions here are stored as given. A different last digit would only
        // change the stored double by the least significant bits.
        tf.primaryVec.xCoord = 0.053700000000000005;
        tf.primaryVec.yCoord = 0.0512;
        tf.primaryVec.zCoord = -0.0551;
        tf.secondaryVec.xCoord = arcsecToRad(0.000891);
        tf.secondaryVec.yCoord = arcsecToRad(0.005390);
        tf.secondaryVec.zCoord = arcsecToRad(-0.008712);
        tf.geoidOffset = 1.020e-3;

        tf.tertiaryVec.xCoord = 1.0E-4;
        tf.tertiaryVec.yCoord = 1.0E-4;
        tf.tertiaryVec.zCoord = -1.9E-3;
        tf.quaternaryVec.xCoord = arcsecToRad(0.81e-4);
        tf.quaternaryVec.yCoord = arcsecToRad(0.00049);
        tf.quaternaryVec.zCoord = arcsecToRad(-0.0007920000000000001);
        tf.scale = 110e-6;
        register(tf);


        //ITRF2014 -> ETRF2014(2000)
        tf = new SurveyPoint(-1);
        // The name differs from the block before it and from the one after it, so all three
        // entries with suffixA "ITRF2014" stay in the map side by side.
        tf.name = "D{6D352666-06E7-4ccb-9CA0-ABC586B522C6}";
        tf.suffixA = "ITRF2014";
        tf.suffixB = "ETRF2014(2000)";
        tf.quality = 2;
        tf.height = 2000;
        tf.primaryVec.xCoord = 0.055299999999999995;
        tf.primaryVec.yCoord = 0.0531;
        tf.primaryVec.zCoord = -0.052700000000000004;
        tf.secondaryVec.xCoord = arcsecToRad(0.001848);
        tf.secondaryVec.yCoord = arcsecToRad(0.011172000000000001);
        tf.secondaryVec.zCoord = arcsecToRad(-0.015939000000000002);
        tf.geoidOffset = arcsecToRad(0.000000);
        tf.tertiaryVec.xCoord = 0.0000;
        tf.tertiaryVec.yCoord = 0.0000;
        tf.tertiaryVec.zCoord = 0.0000;
        tf.quaternaryVec.xCoord = arcsecToRad(0.000088);
        tf.quaternaryVec.yCoord = arcsecToRad(0.000532);
        tf.quaternaryVec.zCoord = arcsecToRad(-0.000759);
        tf.scale = 0.000000;
        register(tf);

        //ITRF2014(2010) -> ETRF2014(2010)
        tf = new SurveyPoint(-1);
        // This block shares suffixA with the two before it but has a different suffixB and height.
        // getDatumList orders these by suffixB first.
        tf.name = "D{87C94D64-4A41-4062-9829-59E734D7211A}";
        tf.suffixA = "ITRF2014";
        tf.suffixB = "ETRF2014(2010)";
        tf.quality = 2;
        tf.height = 2010;
        tf.primaryVec.xCoord = 0.000;
        tf.primaryVec.yCoord = 0.000;
        tf.primaryVec.zCoord = -arcsecToRad(0.000000);
        tf.secondaryVec.xCoord = arcsecToRad(0.001785);
        tf.secondaryVec.yCoord = arcsecToRad(0.011151);
        tf.secondaryVec.zCoord = arcsecToRad(-0.016170);
        tf.geoidOffset = 0.000;
        tf.tertiaryVec.xCoord = 0.0000;
        tf.tertiaryVec.yCoord = 0.0000;
        tf.tertiaryVec.zCoord = 0.0000;
        tf.quaternaryVec.xCoord = arcsecToRad(0.000085);
        tf.quaternaryVec.yCoord = arcsecToRad(0.000531);
        tf.quaternaryVec.zCoord = arcsecToRad(-0.0007700000000000001);
        tf.scale = 0.000000;
        register(tf);

        //ITRF2014(2010) -> ITRF2008(2010)
        tf = new SurveyPoint(-1);
        // This block and the next hold values of opposite sign in each field. addAliasEntries
        // still adds a reversed copy of each one under whatever name reversed() returns.
        tf.name = "D{0FECCED7-BFC8-4864-8F49-D0AD67AF2699}";
        tf.suffixA = "ITRF2014";
        tf.suffixB = "ITRF2008(2010)";
        tf.quality = 2;
        tf.height = 2010;
        tf.primaryVec.xCoord = 0.0016;
        tf.primaryVec.yCoord = 0.0019;
        tf.primaryVec.zCoord = 0.0024;
        tf.secondaryVec.xCoord = arcsecToRad(0.000000);
        tf.secondaryVec.yCoord = arcsecToRad(0.000000);
        tf.secondaryVec.zCoord = arcsecToRad(0.000000);
        tf.geoidOffset = -0.020e-3;
        tf.tertiaryVec.xCoord = 0.0000;
        tf.tertiaryVec.yCoord = 0.0000;
        tf.tertiaryVec.zCoord = -0.0001;
        tf.quaternaryVec.xCoord = arcsecToRad(0.000000);
        tf.quaternaryVec.yCoord = arcsecToRad(0.000000);
        tf.quaternaryVec.zCoord = -arcsecToRad(0.000000);
        tf.scale = 2.9999999999999997e-05;
        register(tf);



        //ITRF2008(2010) -> ITRF2014(2010)
        tf = new SurveyPoint(-1);
        tf.name = "D{23F1BE96-87F7-4ed8-9E3D-CAA522841FA9}";
        tf.suffixA = "ITRF2008";
        tf.suffixB = "ITRF2014(2010)";
        tf.quality = 2;
        tf.height = 2010;
        tf.primaryVec.xCoord = -0.0016;
        tf.primaryVec.yCoord = -0.0019;
        tf.primaryVec.zCoord = -0.0024;
        tf.secondaryVec.xCoord = arcsecToRad(0.000000);
        tf.secondaryVec.yCoord = arcsecToRad(0.000000);
        tf.secondaryVec.zCoord = arcsecToRad(0.000000);
        tf.geoidOffset = 0.020e-3;
        tf.tertiaryVec.xCoord = 0.0000;
        tf.tertiaryVec.yCoord = 0.0000;
        tf.tertiaryVec.zCoord = 0.0001;
        tf.quaternaryVec.xCoord = arcsecToRad(0.000000);
        tf.quaternaryVec.yCoord = arcsecToRad(0.000000);
        tf.quaternaryVec.zCoord = -arcsecToRad(0.000000);
        tf.scale = -2.9999999999999997e-05;
        register(tf);



        //ITRF2008(1997) -> NAD83(2011)
        tf = new SurveyPoint(-1);
        // This entry states its angles in milliarcseconds, so it uses milliArcsecToRad instead of
        // arcsecToRad.
        tf.name = "D{5B07CD82-E15C-4275-9AC6-C879CEE135E0}";
        tf.suffixA = "ITRF2008";
        tf.suffixB = "NAD83(2011)";
        tf.quality = 1;
        tf.height = 1997;
        // 99.343e-2 is stored as 0.99343. The exponent form only scales the written figure.
        tf.primaryVec.xCoord = 99.343e-2;
        tf.primaryVec.yCoord = -190.331e-2;
        tf.primaryVec.zCoord = -52.655e-2;
        // milliArcsecToRad(25.91467) stores about 25.91467 × 4.8481e-9 ≈ 1.2564e-7 radians.
        tf.secondaryVec.xCoord = milliArcsecToRad(25.91467);
        tf.secondaryVec.yCoord = milliArcsecToRad(9.42645);
        tf.secondaryVec.zCoord = milliArcsecToRad(11.59935);
        tf.geoidOffset = 1.715040e-3;

        tf.tertiaryVec.xCoord = 0.00079;
        tf.tertiaryVec.yCoord = -0.00060;
        tf.tertiaryVec.zCoord = -0.00134;
        tf.quaternaryVec.xCoord = milliArcsecToRad(0.06667);
        tf.quaternaryVec.yCoord = milliArcsecToRad(-0.75744);
        tf.quaternaryVec.zCoord = milliArcsecToRad(-0.05133);
        // scale is stored as written, about -1.0201e-4, with no further division.
        tf.scale = -0.00010201000000000001;
        register(tf);
    }


    // populate this map with known static transforms from the
    // 18-field-per-row table string array
    private static void loadParamTable() {
        // Each table row is 18 strings, read in this order: name, suffixA, suffixB, height, the
        // three primaryVec values, one value for geoidOffset, three secondaryVec angles in
        // milliarcseconds, the three tertiaryVec values, one value for scale, and three
        // quaternaryVec angles in milliarcseconds. In the table, the fourth value of the first
        // numeric group is the geoidOffset field, and the single lone value is scale.
        int i, pn;
        SurveyPoint tf;

        // A table whose length is not a multiple of 18 only produces a debug log line with tag
        // "p". Loading still goes ahead, and the loop below drops the trailing partial row.
        if ((paramTable.length % 18) != 0)
            Log.d("p", "Params1 table size problem");

        // read from params table and convert params to internal representation
        // (a trailing incomplete row is skipped)
        for (i = 0; i + 18 <= paramTable.length; i += 18) {
            // A new SurveyPoint for each row gives every map entry its own object.
            tf = new SurveyPoint(-1);
            // pn walks through the row, and each paramTable[pn++] consumes exactly one field. The
            // order of the assignments below therefore defines the column layout. Moving or
            // removing one assignment would shift every later field into the wrong member.
            pn = i;

            // The name is taken as written. register uppercases it, which leaves names that are
            // already uppercase unchanged.
            tf.name = paramTable[pn++];
            tf.suffixA = paramTable[pn++];
            tf.suffixB = paramTable[pn++];
            // Double.valueOf turns "2010.00" in the first row into 2010.0. A field that cannot be
            // parsed throws NumberFormatException out of the whole initialization.
            tf.height = Double.valueOf(paramTable[pn++]);
            // Leading "+" signs are accepted by Double.valueOf, so "+0.00160" becomes 0.0016.
            // These three values are stored without scaling.
            tf.primaryVec.xCoord = Double.valueOf(paramTable[pn++]);
            tf.primaryVec.yCoord = Double.valueOf(paramTable[pn++]);
            tf.primaryVec.zCoord = Double.valueOf(paramTable[pn++]);
            // This column is divided by 1000, so the first row's "-0.02000" is stored as -2.0e-5.
            tf.geoidOffset = Double.valueOf(paramTable[pn++]) / 1e3;
            // The three angles are read as milliarcseconds. For example, the ITRF1993 row's
            // "-1.71000" becomes -1.71 × 4.8481e-9 ≈ -8.290e-9 radians.
            tf.secondaryVec.xCoord = milliArcsecToRad(Double.valueOf(paramTable[pn++]));
            tf.secondaryVec.yCoord = milliArcsecToRad(Double.valueOf(paramTable[pn++]));
            tf.secondaryVec.zCoord = milliArcsecToRad(Double.valueOf(paramTable[pn++]));
            // tertiaryVec takes the three fields as read, with no unit conversion.
            tf.tertiaryVec.xCoord = Double.valueOf(paramTable[pn++]);
            tf.tertiaryVec.yCoord = Double.valueOf(paramTable[pn++]);
            tf.tertiaryVec.zCoord = Double.valueOf(paramTable[pn++]);
            // scale is also divided by 1000, so the first row's "+0.03000" is stored as 3.0e-5.
            tf.scale = Double.valueOf(paramTable[pn++]) / 1e3;
            // These are read as milliarcseconds like secondaryVec, so "+0.02000" becomes about
            // 9.696e-11 radians.
            tf.quaternaryVec.xCoord = milliArcsecToRad(Double.valueOf(paramTable[pn++]));
            tf.quaternaryVec.yCoord = milliArcsecToRad(Double.valueOf(paramTable[pn++]));
            tf.quaternaryVec.zCoord = milliArcsecToRad(Double.valueOf(paramTable[pn++]));
            // register uppercases the name and stores the entry. A later row with the same name
            // replaces this one.
            register(tf);
        }
    }

    /**
     * Adds, for each entry whose key starts with "D", the SurveyPoint returned by its reversed()
     * method, keyed by that object's own name. This runs once, after both loaders, so it covers
     * table entries and hand-written entries alike. The added copies are not themselves reversed
     * again.
     */
    private static void addAliasEntries() { // register inverse of existing datums
        SurveyPoint dv;
        // Locking the map keeps the key iteration and the final putAll from interleaving with a
        // register call from another thread that locks the same map.
        synchronized (datums) {
            Set<String> keys = datums.keySet();
            // The inverses are collected in a separate map instead of being put into datums during
            // the loop. Changing a HashMap while iterating its keySet makes the iterator throw
            // ConcurrentModificationException.
            HashMap<String, SurveyPoint> pairs = new HashMap<String, SurveyPoint>();
            for (String key : keys) {
                // The check is case-sensitive. Every name registered in this file begins with
                // "D{", and register has already uppercased them, so each of those entries passes.
                if (!key.startsWith("D")) continue;
                dv = datums.get(key);
                // This skips a key whose value is null, so reversed() is never called on null.
                if (dv == null) continue;
                SurveyPoint inverse = dv.reversed();
                // The inverse is keyed by the name reversed() gave it, without the uppercasing
                // that register applies. If two inverses share a name, the one met later in
                // HashMap iteration order wins.
                pairs.put(inverse.name, inverse);
            }
            // putAll runs only after iteration ends. An inverse whose name equals an existing key
            // replaces that entry.
            datums.putAll(pairs);
        }
    }

    /**
     * Being static synchronized, this holds the class lock. Concurrent first callers therefore
     * wait, and only the first one loads the data.
     */
    private synchronized static void ensureInitialized() {
        if (datums == null) {
            // The map is assigned before loading because register and addAliasEntries lock on
            // datums and would fail on null. As a consequence, if loading throws partway, datums
            // stays non-null and partly filled, and later calls skip loading.
            datums = new HashMap<String, SurveyPoint>();
            synchronized (datums) {
                // The order matters. Table rows come first so the hand-written entries replace any
                // table entry with the same name, and the aliases come last so every loaded entry
                // gets a reversed copy.
                loadParamTable();
                loadDatums();
                addAliasEntries();
            } // synchronized
        }
    }

    /**
     * Returns the shared map itself, not a copy. Entries a caller adds or removes are seen by
     * every later caller and by getDatumList. This class's own code locks the map while iterating
     * it.
     */
    public synchronized static HashMap<String, SurveyPoint> getDatums() {
        ensureInitialized();
        return datums;
    }

    /**
     * Builds a new list on each call from the map's current values, so callers can reorder or trim
     * it without affecting the map. The elements are the same SurveyPoint objects the map holds.
     */
    public synchronized static List<SurveyPoint> getDatumList() {
        ensureInitialized();
        List<SurveyPoint> list;

        synchronized (datums) {
            // The list is presized to the key count, since at most one element is added per key.
            list = new ArrayList<SurveyPoint>(datums.keySet().size());
            Iterator<String> iter = datums.keySet().iterator();
            SurveyPoint pts;
            while (iter.hasNext()) {
                String key = iter.next();
                pts = datums.get(key);
                // Null values are left out, so the comparator below never dereferences a null
                // element.
                if (pts != null) list.add(pts);
            }

            // This is a raw Comparator that casts each argument. That is sound here because the
            // list holds only SurveyPoint values taken from the map.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    int ret;
                    SurveyPoint r1 = (SurveyPoint) lhs;
                    SurveyPoint r2 = (SurveyPoint) rhs;
                    // Entries are ordered by suffixA ignoring case, then by suffixB ignoring case,
                    // then by height ascending.
                    ret = r1.suffixA.compareToIgnoreCase(r2.suffixA);
                    if (ret == 0) {
                        ret = r1.suffixB.compareToIgnoreCase(r2.suffixB);
                        if (ret == 0) {
                            // The double difference is mapped to -1, 0 or 1 rather than cast to
                            // int, so heights 2000.0 and 2000.5 give -0.5 and compare as -1
                            // instead of truncating to 0. For example, the two table rows from
                            // ITRF2008 to ITRF2005 at 2005.00 and 2000.00 give d = 5 and return 1,
                            // so the 2000 entry sorts first.
                            double d = r1.height - r2.height;
                            if (d == 0) ret = 0;
                            else if (d < 0) ret = -1;
                            else ret = 1;
                        }
                    }
                    // A zero result means all three keys are equal. Collections.sort is stable, so
                    // such entries keep the order in which they came out of the map.
                    return (ret);
                }
            });
        }
        return list;
    }

    /**
     * The name must be non-null, because it is uppercased before use. Taking the map's lock again
     * is allowed when the caller already holds it, since Java monitors are reentrant.
     */
    private static void register(SurveyPoint tf) {
        synchronized (datums) {
            // The name is rewritten on the object itself, so the entry's name always matches the
            // key it is stored under.
            tf.name = tf.name.toUpperCase();
            // HashMap.put replaces any earlier entry with the same uppercased name. The most
            // recently registered entry is the one that stays.
            datums.put(tf.name, tf);
        }
    }

    /**
     * 648000 is the number of arcseconds in π radians (180 × 3600), so arcsecToRad(1) ≈ 4.8481e-6.
     */
    protected static double arcsecToRad(double arcsec) {
        return arcsec * Math.PI / 648000.0;
    }

    /**
     * The extra division by 1000 turns milliarcseconds into arcseconds first, so
     * milliArcsecToRad(1000) equals arcsecToRad(1). One milliarcsecond is about 4.8481e-9 radians.
     */
    protected static double milliArcsecToRad(double marcsec) {
        return marcsec * Math.PI / 648000.0 / 1000.0;
    }
}
