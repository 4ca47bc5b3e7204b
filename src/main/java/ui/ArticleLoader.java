package ui;

import android.content.Context;

import app.language.AppUtils;
import app.model.Article2;
import app.support.LanguageManager;

import plist.PlistParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loader logique pour récupèrer des articles depuis un plist (MMC.plist).
 */
public class ArticleLoader {
    public static ArticleLoader instance;

    /**
     * Lazily created singleton, not synchronized.
     */
    public static ArticleLoader getInstance() {
        if (instance == null) instance = new ArticleLoader();
        return instance;
    }

    /**
     * Charge les articles du fichier MMC.plist d'un dossier donné.
     * @param year String nom du dossier
     * @param ctx Context (nécessaire pour PlistParser)
     * @return List<Article2> ou liste vide si absent
     */
    public List<Article2> loadArticles(String year, android.content.Context ctx) {
        List<Article2> resultList = new ArrayList<>();
        try {
            // A missing MMC.plist for this year and language returns the empty list.
            String mmcFile = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + year + "/MMC.plist";
            File f = new File(mmcFile);
            if (!f.exists()) return resultList;

            FileInputStream fis = new FileInputStream(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().currentLanguage + "/" + year + "/MMC.plist");
            PlistParser parser = new PlistParser(ctx);
            // Each entry must carry titre, description and isDownloaded, because toString on a
            // missing value throws NullPointerException.
            List<Map<String, Object>> lstArticle = parser.parseMmc(fis);
            for (int j = 0; j < lstArticle.size(); j++) {
                Article2 m = new Article2();
                Map<String, Object> jsonmap = lstArticle.get(j);
                m.code = (String) jsonmap.get("code");
                m.type = (Integer) jsonmap.get("typeMMC");
                m.titre = jsonmap.get("titre").toString();
                m.caption = jsonmap.get("description").toString();
                // Both the text "true" and a Boolean true print as "true", so either marks the
                // article downloaded.
                if (jsonmap.get("isDownloaded").toString().equals("true")) m.downloaded = true; else m.downloaded = false;
                if (jsonmap.containsKey("MMCFiles")) {
                    ArrayList<String> url = new ArrayList<>();
                    List<Map<String, Object>> innerMap = (List<Map<String, Object>>) jsonmap.get("MMCFiles");
                    for (int ii = 0; ii < innerMap.size(); ii++) {
                        Map<String, Object> jsonmap2 = innerMap.get(ii);
                        // The first file also supplies fileId and fileUrl.
                        if (ii == 0) {
                            m.fileId = jsonmap2.get("id").toString();
                            m.fileUrl = jsonmap2.get("url").toString();
                            url.add(jsonmap2.get("url").toString());
                        } else {
                            url.add(jsonmap2.get("url").toString());
                        }
                    }
                    // With fewer than two files, fileUrls stays empty; a single file is reached
                    // only through fileUrl.
                    if (url.size() < 2) url.clear();
                    m.fileUrls = url;
                }
                resultList.add(m);
            }
            lstArticle.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
