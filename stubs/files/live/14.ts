stand-in media for the hotel server stub: live/14.ts
