{"config": {"ads_caching_time_minutes": 60, "bns": true},
 "apps": [
  {"androidPackage": "com.example.puzzle", "campaignGoal": "new", "bannerId": "1001", "ecpm": "2500",
   "market_url": "market://details?id=com.example.puzzle", "campaignId": "501", "categories": "Puzzle",
   "title": "Puzzle Quest", "desc": "Match three", "buttonText": "Install",
   "urlApp": "{server}/click?q=&layout=", "pixelImp": "{server}/imp?q=&layout="},
  {"androidPackage": "com.example.chess", "campaignGoal": "new", "bannerId": "1002", "ecpm": "1800",
   "market_url": "market://details?id=com.example.chess", "campaignId": "502", "categories": "Board",
   "title": "Chess Pro", "desc": "Play chess", "buttonText": "Install",
   "urlApp": "{server}/click?q=&layout=", "pixelImp": "{server}/imp?q=&layout="}
 ]}
